/*
 * Orders lists of WordObj entries by a book's first or second language using per-language alphabet
 * strings, and answers display lookups from the same tables. One eagerly built instance fills its
 * lookup maps in init, keyed by uppercase language name. The alphabet-based sorts look up the
 * alphabet, article prefixes and accent replacements once per call. They then sort the given list
 * in place with a comparator that strips one leading article, expands accents and ranks letters by
 * their position in the alphabet string. sortF sends Arabic second-language books to a
 * Collator-based sort instead, and each sort returns the same list object it was given.
 */
package Managers;

import Models.BookObj;
import Models.WordObj;

import android.util.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class SortingHelper {
    /**
     * Created at class load, so the tables are filled before getInstance can hand out the
     * instance.
     */
    private static SortingHelper ourInstance = new SortingHelper();
    /**
     * Maps an uppercase language name to its letters in sort order; a character's index in the
     * string is its rank, so reordering a string changes the sort.
     */
    private HashMap<String, String> alphabets;
    private HashMap<String, Integer> flagresource;
    /**
     * Lowercase article prefixes, each ending in a space so only whole leading words match; the
     * comparators uppercase them before matching.
     */
    private HashMap<String, String[]> ignorelist;
    /**
     * Read only by getLanginGerman; covers more languages than alphabets does.
     */
    private HashMap<String, String> languageingerman;
    /**
     * Per-language map from an uppercase letter to the text that replaces it before comparison.
     */
    private HashMap<String, HashMap<String, String>> accentreplacer;

    /**
     * Compared against the uppercased second language in sortF.
     */
    private static final String ARABIC = "ARABIC";

    /**
     * The maps must exist before init runs, because init only puts entries into them.
     */
    private SortingHelper() {
        alphabets = new HashMap<String, String>();
        flagresource = new HashMap<String, Integer>();
        ignorelist = new HashMap<>();
        languageingerman = new HashMap<>();
        accentreplacer = new HashMap<>();
        init();
    }

    public static SortingHelper getInstance() {
        return ourInstance;
    }


    /**
     * Keys must be uppercase because every lookup uppercases the language first. Languages with
     * only a German name, such as THAI, have no alphabet, so the alphabet sorts leave their lists
     * in the given order.
     */
    public void init() {

        alphabets.put("TURKISH", "ABCÇDEFGĞHIİJKLMNOÖPRSŞTUÜVXYZ");
        alphabets.put("SWEDISH", "ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ");
        alphabets.put("SPANISH", "ABCDEFGHIJKLMNÑOPQRSTUVWXYZ");
        alphabets.put("RUSSIAN", "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ");
        alphabets.put("ROMANIAN", "AĂÂBCDEFGHIÎJKLMNOPQRSȘTȚUVWXYZ");
        alphabets.put("PORTUGESE", "AÀÁÂÃBCÇDEÉÊFGHIÍJKLMNOÓÔÕPQRSTUÚÜVWXYZ");
        alphabets.put("POLISH", "AĄBCĆDEĘFGHIJKLŁMNŃOÓPRSŚTUWYZŹŻ");
        alphabets.put("ENGLISH", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        alphabets.put("BRAZILIAN", "AÀÁÂÃBCÇDEÉÊFGHIÍJKLMNOÓÔÕPQRSTUÚÜVWXYZ");
        alphabets.put("DANISH", "ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ");
        alphabets.put("DUTCH", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        alphabets.put("FRENCH", "AÀÂÆBCÇDEÈÉÊËFGHIÎÏJKLMNOÔŒPQRSTUÙÛÜVWXYŸZ");
        alphabets.put("GERMAN", "ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ");
        alphabets.put("GREEK", "ΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩ");
        alphabets.put("ITALIAN", "ABCDEFGHILMNOPQRSTUVZ");
        alphabets.put("NORWEGIAN", "ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ");
        // Reached only through sortD or sortNativeNew with Arabic as language one, because sortF
        // sends Arabic second-language books to sortArabic.
        alphabets.put("ARABIC", "أبتثجحخدذرزسشصضطـظعغفقكلمنهـوية");
        // Keys are uppercase because titles are uppercased before replacement, so "Ärger" becomes
        // "ÄRGER" and then "AeRGER".
        HashMap<String, String> letters = new HashMap<>();
        letters.put("Ä", "Ae");
        letters.put("Ö", "Oe");
        letters.put("Ü", "Ue");
        accentreplacer.put("GERMAN", letters);

        languageingerman.put("TURKISH", "Türkische");
        languageingerman.put("SWEDISH", "Schwedische");
        languageingerman.put("SPANISH", "Spanische");
        languageingerman.put("RUSSIAN", "Russische");
        languageingerman.put("ROMANIAN", "Rumänische");
        languageingerman.put("PORTUGESE", "Portugiesische");
        languageingerman.put("POLISH", "Polnische");
        languageingerman.put("ENGLISH", "Englische");
        languageingerman.put("THAI", "Thailändische");
        languageingerman.put("BRAZILIAN", "Brasilianische");
        languageingerman.put("CROATIAN", "Kroatische");
        languageingerman.put("CZECH", "Tschechische");
        languageingerman.put("DANISH", "Dänische");
        languageingerman.put("DUTCH", "Niederländische");
        languageingerman.put("FRENCH", "Französische");
        languageingerman.put("GERMAN", "Deutsche");
        languageingerman.put("GREEK", "Griechische");
        languageingerman.put("ITALIAN", "Italienische");
        languageingerman.put("NORWEGIAN", "Norwegische");

        languageingerman.put("ARABIC", "Arabische");
        languageingerman.put("HINDI", "Hindische");
        languageingerman.put("MANDARIN", "Chinesische");
        languageingerman.put("HUNGARIAN", "Ungarische");
        languageingerman.put("JAPANESE", "Japanische");


        //Change below for language that you want the articles exclude the Language has to be Capitalized
        ignorelist.put("ENGLISH", new String[]{"the "});
        ignorelist.put("FRENCH", new String[]{"le ", "la ", "les ", "un ", "une "});
        ignorelist.put("GERMAN", new String[]{"der ", "die ", "das ", "ein ", "eine "});
        // Elided forms are listed with straight, typographic and backtick apostrophes so each
        // spelling followed by a space is stripped.
        ignorelist.put("ITALIAN", new String[]{"il ", "i ", "la ", "lo ", "l’ ", "l' ", "l` ",
                "gli ", "le ", "un ", "uno ", "una ", "un’ ", "un' ", "un` "});
        ignorelist.put("NORWEGIAN", new String[]{"en ", "et ", "ei ", "ein ", "eit "});
        ignorelist.put("PORTUGESE", new String[]{"o ", "a ", "os ", "as ", "um ", "uma ", "uns ", "umas "});
        ignorelist.put("SPANISH", new String[]{"la ", "el ", "lo ", "las ", "los ", "un ", "una ", "unas ", "unos "});
        ignorelist.put("SWEDISH", new String[]{"en ", "ett "});
        ignorelist.put("BRAZILIAN", new String[]{"o ", "a ", "os ", "as ", "um ", "uma ", "uns ", "umas "});
        ignorelist.put("DANISH", new String[]{"en ", "et "});
        ignorelist.put("DUTCH", new String[]{"de ", "het ", "een "});
        ignorelist.put("ROMANIAN", new String[]{"un ", "o ", "niște "});
    }

    /**
     * Sorts by getWordTitle in the first language's alphabet order. Characters missing from the
     * alphabet get index -1 here, so they rank before every listed letter.
     */
    public ArrayList<WordObj> sortD(ArrayList<WordObj> words, final BookObj book) {
        // The three lookups run once per call rather than per comparison; a null result disables
        // that step.
        final String order = alphabets.get(book.getBookLanguageOne().toUpperCase());
        final String[] ignoreListLang = ignorelist.get(book.getBookLanguageOne().toUpperCase());
        final HashMap<String, String> accentMap = accentreplacer.get(book.getBookLanguageOne().toUpperCase());

        if (order != null) {
            Collections.sort(words, new Comparator<WordObj>() {
                @Override
                public int compare(WordObj word1, WordObj word2) {

                    // Each comparison redoes the stripping and replacement on fresh uppercase
                    // copies, leaving the WordObj titles unchanged.
                    String title0 = word1.getWordTitle().toUpperCase();
                    String title1 = word2.getWordTitle().toUpperCase();

                    if (ignoreListLang != null) {

                        // Only the first matching article in array order is removed, so a title
                        // keeps any second article.
                        for (String s : ignoreListLang) {
                            if (title0.indexOf(s.toUpperCase()) == 0) {
                                title0 = title0.substring(s.toUpperCase().length());
                                break;
                            }
                        }

                        for (String s : ignoreListLang) {
                            if (title1.indexOf(s.toUpperCase()) == 0) {
                                title1 = title1.substring(s.toUpperCase().length());
                                break;
                            }
                        }
                    }

                    if (accentMap != null) {
                        // String.replace swaps every occurrence of the key, not just the first.
                        for (String key : accentMap.keySet()) {
                            title0 = title0.replace(key, accentMap.get(key));
                            title1 = title1.replace(key, accentMap.get(key));
                        }
                    }

                    // Uppercasing again turns replacements like "Ae" into "AE", so they rank as
                    // the plain letters A and E.
                    title0 = title0.toUpperCase().trim();
                    title1 = title1.toUpperCase().trim();

                    int intv0 = 0;
                    int intv1 = 0;
                    int i = 0;

                    // Compares position by position and stops after the first differing rank. In
                    // English, "CAT" against "CAR" matches C and A, then gets T=19 and R=17, so it
                    // returns 2 and "CAR" sorts first. Both ranks start at 0 so the loop is
                    // entered.
                    while ((i < Math.min(title0.length(), title1.length())) && intv0 == intv1) {
                        intv0 = (order.indexOf(title0.charAt(i)));
                        intv1 = (order.indexOf(title1.charAt(i)));
                        i += 1;
                    }

                    // When every compared position matched, the shorter title wins: "CAT" before
                    // "CATS" gives 3-4 = -1. A title emptied by stripping skips the loop and sorts
                    // before any longer one.
                    if (intv0 == intv1 && title0.length() != title1.length()) {
                        return title0.length() - title1.length();
                    } else {
                        return intv0 - intv1;
                    }

                }

            });
        }

        // Logs each sorted entry for debugging; it does not affect the result.
        for (WordObj wordObj : words) {
            Log.d("Arabic", String.valueOf(wordObj));
        }

        return words;
    }

    /**
     * Chooses the comparison for the second language: Arabic goes to the Collator, all others to
     * the alphabet-order sort.
     */
    public ArrayList<WordObj> sortF(ArrayList<WordObj> words, final BookObj book) {

        if (book.getBookLanguageTwo().toUpperCase().equals(ARABIC)) {
            return sortArabic(words);
        } else {
            return sortFDirect(words, book);
        }
    }

    /**
     * Sorts by getWordTitleTrans in the second language's alphabet order, with the same stripping
     * and accent steps as sortD.
     */
    public ArrayList<WordObj> sortFDirect(ArrayList<WordObj> words, final BookObj book) {

        final String order = alphabets.get(book.getBookLanguageTwo().toUpperCase());
        final String[] ignoreListLang = ignorelist.get(book.getBookLanguageTwo().toUpperCase());
        final HashMap<String, String> accentMap = accentreplacer.get(book.getBookLanguageTwo().toUpperCase());

        //Check for null to avoid crashes when no entries in hashmap
        if (order != null) {
            Collections.sort(words, new Comparator<WordObj>() {
                @Override
                public int compare(WordObj word1, WordObj word2) {

                    String title0 = word1.getWordTitleTrans().toUpperCase();
                    String title1 = word2.getWordTitleTrans().toUpperCase();

                    if (ignoreListLang != null) {

                        for (String s : ignoreListLang) {
                            if (title0.indexOf(s.toUpperCase()) == 0) {
                                title0 = title0.substring(s.toUpperCase().length());
                                break;
                            }
                        }

                        for (String s : ignoreListLang) {
                            if (title1.indexOf(s.toUpperCase()) == 0) {
                                title1 = title1.substring(s.toUpperCase().length());
                                break;
                            }
                        }
                    }

                    if (accentMap != null) {
                        for (String key : accentMap.keySet()) {
                            title0 = title0.replace(key, accentMap.get(key));
                            title1 = title1.replace(key, accentMap.get(key));
                        }
                    }

                    title0 = title0.toUpperCase().trim();
                    title1 = title1.toUpperCase().trim();

                    int intv0 = 0;
                    int intv1 = 0;
                    int i = 0;

                    while ((i < Math.min(title0.length(), title1.length())) && intv0 == intv1) {
                        intv0 = (order.indexOf(title0.charAt(i)));
                        intv1 = (order.indexOf(title1.charAt(i)));

                        // An unlisted character gets rank order.length, one past the last letter.
                        // In English a digit ranks 26, after "Z" at 25, so such titles sort to the
                        // end.
                        if (intv0 == -1) {
                            intv0 = order.length();
                        }
                        if (intv1 == -1) {
                            intv1 = order.length();
                        }
                        i += 1;
                    }

                    if (intv0 == intv1 && title0.length() != title1.length()) {
                        return title0.length() - title1.length();
                    } else {
                        return intv0 - intv1;
                    }

                }

            });
        }

        // Logs the first-language title of each entry even though sorting used the translation.
        for (WordObj wordObj : words) {
            Log.d("English", String.valueOf(wordObj.getWordTitle()));
        }

        return words;
    }

    /**
     * Same first-language sort as sortD, except unlisted characters rank after every letter
     * instead of before.
     */
    public ArrayList<WordObj> sortNativeNew(ArrayList<WordObj> words, final BookObj book) {
        final String order = alphabets.get(book.getBookLanguageOne().toUpperCase());
        final String[] ignoreListLang = ignorelist.get(book.getBookLanguageOne().toUpperCase());
        final HashMap<String, String> accentMap = accentreplacer.get(book.getBookLanguageOne().toUpperCase());

        if (order != null) {
            Collections.sort(words, new Comparator<WordObj>() {
                @Override
                public int compare(WordObj word1, WordObj word2) {

                    String title0 = word1.getWordTitle().toUpperCase();
                    String title1 = word2.getWordTitle().toUpperCase();

                    if (ignoreListLang != null) {

                        for (String s : ignoreListLang) {
                            if (title0.indexOf(s.toUpperCase()) == 0) {
                                title0 = title0.substring(s.toUpperCase().length());
                                break;
                            }
                        }

                        for (String s : ignoreListLang) {
                            if (title1.indexOf(s.toUpperCase()) == 0) {
                                title1 = title1.substring(s.toUpperCase().length());
                                break;
                            }
                        }
                    }

                    if (accentMap != null) {
                        for (String key : accentMap.keySet()) {
                            title0 = title0.replace(key, accentMap.get(key));
                            title1 = title1.replace(key, accentMap.get(key));
                        }
                    }

                    title0 = title0.toUpperCase().trim();
                    title1 = title1.toUpperCase().trim();

                    int intv0 = 0;
                    int intv1 = 0;
                    int i = 0;

                    while ((i < Math.min(title0.length(), title1.length())) && intv0 == intv1) {
                        intv0 = (order.indexOf(title0.charAt(i)));
                        intv1 = (order.indexOf(title1.charAt(i)));

                        if (intv0 == -1) {
                            intv0 = order.length();
                        }
                        if (intv1 == -1) {
                            intv1 = order.length();
                        }
                        i += 1;
                    }

                    if (intv0 == intv1 && title0.length() != title1.length()) {
                        return title0.length() - title1.length();
                    } else {
                        return intv0 - intv1;
                    }

                }

            });
        }

        for (WordObj wordObj : words) {
            Log.d("Arabic", String.valueOf(wordObj));
        }

        return words;
    }

    /**
     * Arabic has no alphabet-string handling on this path; ordering comes from the platform
     * Collator for the "ar"/"BH" locale.
     */
    public ArrayList<WordObj> sortArabic(ArrayList<WordObj> words) {
        Collator coll = Collator.getInstance(new Locale("ar", "BH"));
        // PRIMARY strength compares base letters only, so marks that differ at secondary or
        // tertiary strength do not separate two titles.
        coll.setStrength(Collator.PRIMARY);

        // Gives the anonymous comparator a final reference to capture.
        final Collator finalColl = coll;

        Collections.sort(words, new Comparator<WordObj>() {
            @Override
            public int compare(WordObj word0, WordObj word1) {

                // Uses the translated title, matching sortF, which calls this for the second
                // language.
                return finalColl.compare(word0.getWordTitleTrans(), word1.getWordTitleTrans());
            }
        });

        return words;
    }

    /**
     * Builds a range label from the first and last letters of the stored alphabet, for example
     * "A-Z" for ENGLISH or "Α-Ω" for GREEK; a language without an alphabet gives an empty string.
     */
    public String getAtoZString(String language) {
        String letters = alphabets.get(language.toUpperCase());
        if (letters != null) {
            return letters.charAt(0) + "-" + letters.charAt(letters.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Returns the stored German adjective, for example "french" gives "Französische"; unknown
     * languages come back unchanged in their original case.
     */
    public String getLanginGerman(String language) {
        if (languageingerman.get(language.toUpperCase()) != null) {
            return languageingerman.get(language.toUpperCase());
        } else return language;
    }
}
