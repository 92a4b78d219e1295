/*
 * Checks the data layer without the UI. It covers StoreManager seeding from the catalogue and
 * filtering by region, and LibraryManager selecting the last unlocked book. DatabaseAccess is
 * checked reading a course's weeks, lessons, sections and words from a per-book copy of its
 * template, and writing a word's recorded flag back. The failure path when a database file cannot
 * be copied is covered too. Two text helpers, small-caps spans and per-language title sorting, are
 * checked last.
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import DatabaseUtils.DatabaseAccess;
import DatabaseUtils.MSDatabaseHelper;
import Managers.ApplicationManager;
import Managers.LibraryManager;
import Managers.SortingHelper;
import Managers.StoreManager;
import Models.BookObj;
import Models.LessionObj;
import Models.SectionObj;
import Models.WeekObj;
import Models.WordObj;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataLayerTest extends AppTest {

    /**
     * Finds a seeded store book by barcode; an unknown barcode fails the test with the barcode as
     * its message rather than returning null.
     */
    private BookObj storeBook(String barcode) {
        for (BookObj book : StoreManager.getInstance().getAllStoreBooks()) {
            if (book.getBookBarcode().equals(barcode)) {
                return book;
            }
        }
        throw new AssertionError(barcode);
    }

    @Test
    public void firstStartSeedsTheStoreFromTheCatalogue() {
        assertEquals(3, StoreManager.getInstance().getAllStoreBooks().size());
        // Of the three seeded books only the two with region 1 pass the filter; the third, checked
        // below, has region 2.
        ArrayList<BookObj> uk = StoreManager.getInstance().getAllFilteredStoreBooks();
        assertEquals(2, uk.size());
        for (BookObj book : uk) {
            assertEquals(1, book.getBookRegion());
        }
        BookObj us = storeBook("9781465462985");
        assertEquals(2, us.getBookRegion());
        assertEquals("English", us.getBookLanguageOne());
        assertEquals("Spanish", us.getBookLanguageTwo());
        // Seeding unpacks each book into a folder named by its barcode under the store directory,
        // holding the cover, the barcode image and the course template database.
        for (String file : new String[]{"Cover.png", "Barcode.png", "15minTemplate.sqlite"}) {
            assertTrue(file, new File(ApplicationManager.getInstance().getStoreDirectory() + "/9780241302224/" + file).exists());
        }
        // Seeding alone unlocks nothing, so no book is selected yet.
        assertNull(LibraryManager.getInstance().getSelectedBookObj());
    }

    @Test
    public void anUnlockedBookIsSelectedAndItsCourseIsRead() {
        // After two unlocks in a row the library holds both, and the later one becomes the
        // selected book.
        LibraryManager.getInstance().updateLibrary(storeBook("9780241327371"));
        LibraryManager.getInstance().updateLibrary(storeBook("9780241302224"));
        assertEquals(2, LibraryManager.getInstance().getLibraryBooks().size());
        BookObj selected = LibraryManager.getInstance().getSelectedBookObj();
        assertEquals("9780241302224", selected.getBookBarcode());
        assertEquals("Arabic", selected.getBookLanguageTwo());

        // Opening access for the selected book leaves a copy of its template in the app databases
        // folder, its name prefixed with the barcode.
        DatabaseAccess access = DatabaseAccess.getInstance(MSApplication.getContext());
        access.open();
        assertTrue(new File(ApplicationManager.dataStoragePath() + "databases/9780241302224_15minTemplate.sqlite").exists());
        ArrayList<WeekObj> weeks = access.getWeekObjects();
        assertEquals(2, weeks.size());
        // Lessons are addressed by week number and sections by week and lesson, so (1, 1) lists
        // the sections of the first lesson of week 1.
        ArrayList<LessionObj> lessons = access.getLessionObjects(1);
        assertEquals(2, lessons.size());
        ArrayList<SectionObj> sections = access.getSectionObjects(1, 1);
        assertEquals(4, sections.size());
        ArrayList<WordObj> words = access.getTwoWordsObjects(1, 1, 1);
        assertFalse(words.isEmpty());
        // Pronunciations come back with their <sc> markup still in the text.
        assertTrue(words.get(0).getWordTitlePron().contains("<sc>"));

        // The selection is set to week 1, lesson 1, section 1, the same place the word was read
        // from, before its recorded flag is written.
        ApplicationManager.getInstance().setmSelectedWeek(weeks.get(0));
        ApplicationManager.getInstance().setmSelectedLesson(lessons.get(0));
        ApplicationManager.getInstance().setmSelectedSection(sections.get(0));
        access.updateWordAudioStatus(true, words.get(0));
        access.open();
        // Only the first word changes; its neighbour in the same section stays unrecorded, so the
        // write is per word.
        assertTrue(access.getTwoWordsObjects(1, 1, 1).get(0).isWordIsRecorded());
        assertFalse(access.getTwoWordsObjects(1, 1, 1).get(1).isWordIsRecorded());
    }

    @Test
    public void aFailedDatabaseCopyIsReportedAndTheCourseCopiedOnceItsTemplateIsBack() {
        // Naming a database file that is not in the store directory makes the helper constructor
        // throw an Error rather than return a helper.
        assertThrows(Error.class, () -> new MSDatabaseHelper(MSApplication.getContext(), ApplicationManager.getInstance().getStoreDirectory(), "store_xx.sqlite"));

        LibraryManager.getInstance().updateLibrary(storeBook("9780241302224"));
        File template = new File(ApplicationManager.getInstance().getStoreDirectory() + "/9780241302224/15minTemplate.sqlite");
        File aside = new File(template.getPath() + ".aside");
        // Moving the template aside makes the copy fail, and getInstance reports it by throwing.
        assertTrue(template.renameTo(aside));
        assertThrows(Error.class, () -> DatabaseAccess.getInstance(MSApplication.getContext()));
        // Once the template is back, a new getInstance call copies it and the course reads
        // normally, so the failed attempt does not block a retry.
        assertTrue(aside.renameTo(template));
        DatabaseAccess access = DatabaseAccess.getInstance(MSApplication.getContext());
        access.open();
        assertEquals(2, access.getWeekObjects().size());
    }

    @Test
    public void onlyRunsOfCapitalsAreSetSmaller() {
        // In SAbaah the capital run SA at indices 0 and 1 gets a RelativeSizeSpan, while the
        // lower-case a at index 3 does not.
        SpannableString text = ApplicationManager.getInstance().getSmallCapsStringSingleFunction("SAbaah");
        assertEquals(1, text.getSpans(1, 2, RelativeSizeSpan.class).length);
        assertEquals(0, text.getSpans(3, 4, RelativeSizeSpan.class).length);
    }

    @Test
    public void titlesSortByTheirLanguagesAlphabetPastALeadingArticle() {
        // Cyrillic titles follow their own alphabet. The Brazilian "o tempo" sorts after "sol"
        // because the leading article is skipped and "tempo" is compared instead.
        assertEquals(Arrays.asList("арбуз", "дом"), sorted("Russian", "дом", "арбуз"));
        assertEquals(Arrays.asList("sol", "o tempo"), sorted("Brazilian", "o tempo", "sol"));
    }

    /**
     * Wraps each title in a WordObj, sets only the book's first language for sortD to use, and
     * returns the titles in sortD's order.
     */
    private static List<String> sorted(String language, String... titles) {
        BookObj book = new BookObj();
        book.setBookLanguageOne(language);
        ArrayList<WordObj> words = new ArrayList<>();
        for (String title : titles) {
            WordObj word = new WordObj();
            word.setWordTitle(title);
            words.add(word);
        }
        List<String> result = new ArrayList<>();
        for (WordObj word : SortingHelper.getInstance().sortD(words, book)) {
            result.add(word.getWordTitle());
        }
        return result;
    }
}
