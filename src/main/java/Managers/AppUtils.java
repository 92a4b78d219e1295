/*
 * Builds SQL statement strings for the library, store, chapter, article, section and word tables,
 * all reached through one instance created when the class loads. Text arguments pass through
 * escape before being wrapped in single quotes, while integer arguments are concatenated as they
 * are. The methods only return strings; running them is left to the caller.
 */
package Managers;

public class AppUtils {
    /**
     * Created eagerly at class load; the private constructor means getInstance is the only way to
     * reach it.
     */
    private static AppUtils ourInstance = new AppUtils();

    String kQuerySelectLibraryData = "SELECT * FROM library";
    String kQueryGetSelectedDictionary = "SELECT * FROM Library Where isselected = 1";
    String kQuerySelectStoreData = "SELECT * FROM store";

    /**
     * Each of these four selects returns only the rows flagged as favourite, that is with isfav
     * equal to 1.
     */
    public String kQuerySelectAllFavChapterData = "SELECT * FROM chapter where isfav = 1";
    public String kQuerySelectAllFavArticleData = "SELECT * FROM article where isfav = 1";
    public String kQuerySelectAllFavSectionData = "SELECT * FROM section where isfav = 1";
    public String kQuerySelectAllFavWordData = "SELECT * FROM word where isfav = 1";

    String kWebServer = "http://api.publisher.example/visualphrasebook/";

    public static AppUtils getInstance()
    {
        return ourInstance;
    }

    private AppUtils()
    {

    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escape(String value)
    {
        // Doubling quotes keeps a value such as O'Brien inside its literal as O''Brien. A null
        // input stays null, and string concatenation then writes it as the text null between the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Library Table Queries
     */
    String kQuerySelectLibarayDataWithBarcode(String barcode)
    {
        // SQLite accepts == as equality, so this matches rows the same way as the = used by the
        // delete queries below.
        return "Select * From Library where barcode == '"+ escape(barcode)+"'";
    }
    String kQueryDeleteLibarayDataWithBarcode(String barcode)
    {
        return "Delete From Library where barcode = '"+ escape(barcode)+"'";
    }
    String kQueryDeleteLibarayDataWithDicName(String dicName)
    {
        return "Delete From Library where dictionaryname = '"+ escape(dicName)+"'";
    }
    String kQueryInsertLibarayData(int orderid, String dicname, String language1, int lang1downloaded,String language2, int lang2downloaded,String barcode,int isselected, int dicstate,int regionid, String qrcode)
    {
        // The column list and the VALUES list must stay in the same order. Here region receives
        // regionid and the two downloaded flags sit right after their languages, so adding a
        // column means editing both lists at the same position.
        return "INSERT INTO Library (orderid,dictionaryname, language1,language1downloaded,language2 ,language2downloaded,barcode,isselected,dicstate,region,qrcode) VALUES("+orderid+",'"+escape(dicname)+"','"+escape(language1)+ "',"+lang1downloaded+",'"+escape(language2)+"',"+lang2downloaded+",'"+escape(barcode)+"',"+isselected+","+dicstate+","+regionid+",'"+escape(qrcode)+"')";
    }
    String kQueryUpdateSelectedDictionary(String barcode)
    {
        // The SET value is a comparison, so one statement writes 1 into isSelected for rows whose
        // barcode matches and 0 into every other row. For example, selecting B2 when B1 was
        // selected clears B1 and sets B2 together.
        return "UPDATE Library SET isSelected = (barcode = '"+escape(barcode)+"')";
    }
    String kQueryUpdateLanguage1Status(String barcode)
    {

        // Besides the download flag this also writes dicstate=2, the same value the language2
        // variant writes.
        return "UPDATE Library SET language1downloaded = 1,dicstate=2 Where barcode='"+escape(barcode)+"'";
    }
    String kQueryUpdateLanguage2Status(String barcode)
    {
        return "UPDATE Library SET language2downloaded = 1,dicstate=2 Where barcode='"+escape(barcode)+"'";
    }

    /**
     *  Store Table Queries
     */
    String kQuerySelectStoreDataWithBarcode(String barcode)
    {
        return "Select * From store where barcode == '"+ escape(barcode)+"'";
    }
    public String kQueryInsertStoreData(int orderid, String dicname, String language1, String language2 ,String barcodepath, String coverpath, String xmlpath,String barcode,int regionid, String qrcode)
    {
        return "INSERT INTO store (orderid,dictionaryname, language1,language2 ,barcodepath, coverpath,xmlpath,barcode,region,qrcode) VALUES("+orderid+",'"+escape(dicname)+"','"+escape(language1)+"','"+escape(language2)+"','"+escape(barcodepath)+"','"+escape(coverpath)+"','"+escape(xmlpath)+"','"+escape(barcode)+"',"+regionid+",'"+escape(qrcode)+"')";
    }

    /**
     * Chapter Table Queries
     */
    public String kQueryUpdateFavChapterDataForOrderID(int orderid, int isfav)
    {
        // Both arguments are ints, so no quoting or escaping is needed. For example, (12, 1) gives
        // UPDATE chapter SET isfav = 1 where orderID = 12.
        return "UPDATE chapter SET isfav = "+isfav+" where orderID = "+orderid;
    }
    /**
     *  Article Table Queries
     */
    public String kQueryUpdateFavArticleDataForOrderID(int orderid, int isfav)
    {
        return "UPDATE article SET isfav = "+isfav+" where orderid = "+orderid;
    }
    /**
     *  Section Table Queries
     */
    public String kQueryUpdateFavSectionDataForOrderID(int orderid, int isfav)
    {
        return "UPDATE section SET isfav = "+isfav+" where orderid = "+orderid;
    }
    /**
     * Word Table Queries
     */
    public String kQueryUpdateFavWordDataForOrderID(int orderid, int isfav)
    {
        return "UPDATE word SET isfav = "+isfav+" where orderid = "+orderid;
    }

    public String kQueryUpdateFavAllChapterDataForOrderID(int isfav)
    {
        // There is no WHERE clause, so despite the method name every row in the chapter table gets
        // the new isfav value. The three methods below do the same for their tables.
        return "UPDATE chapter SET isfav = "+isfav;
    }
    /**
     *  Article Table Queries
     */
    public String kQueryUpdateFavAllArticleDataForOrderID(int isfav)
    {
        return "UPDATE article SET isfav = "+isfav;
    }
    /**
     *  Section Table Queries
     */
    public String kQueryUpdateFavAllSectionDataForOrderID(int isfav)
    {
        return "UPDATE section SET isfav = "+isfav;
    }
    /**
     * Word Table Queries
     */
    public String kQueryUpdateFavAllWordDataForOrderID(int isfav)
    {
        return "UPDATE word SET isfav = "+isfav;
    }

}
