/*
 * Holds a lazily created shared instance that owns a SQLite helper over the local nz_data.db and
 * reads rows from it as lists of string maps. A data id such as name(a, b) is split into a base id
 * and positional arguments, the base id picks a predicate statement from the app builder, any
 * #key# placeholders in it are filled from row data, and the finished query runs with the
 * arguments bound. helper(Context) must have been called before any query, because the query step
 * uses m_helper directly. close() releases the helper and drops the instance, so the next
 * dataCenter() starts with no helper. A static template filler does the same #key# substitution on
 * plain text from one map.
 */
package se.dravedex.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.data.predicates.NZDataPredicateXmlMetadata;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.utils.NZUtils;

public class NZDataCenter {
    
    public static final String kNZPartialInternalDataReady = "NZPartialInternalDataReady";
    public static final String kNZFullInternalDataReady = "NZFullInternalDataReady";
    public static final String kNZInternalXMLDataObservedElementFound = "kNZInternalXMLDataObservedElementFound";
    public static final String kNZInternalDataDownloadFailed = "NZInternalDataDownloadFailed";
    
    private static final String DB_NAME = "nz_data.db";
    private static final int DB_VERSION = 1;
    
    /**
     * Optional sign, digits, optional fraction and optional exponent: "-3.5e2" and "42" match,
     * while ".5", "1." and "0x1F" do not and so are quoted by toSqlValue.
     */
    private static final Pattern NUMERIC_LITERAL = Pattern.compile("[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
    
    private static NZDataCenter sm_dataCenter;
    
    
    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static NZDataCenter dataCenter () {
        if(sm_dataCenter == null) {
            sm_dataCenter = new NZDataCenter();
        }
        
        return sm_dataCenter;
    }
    
    
    /**
     * After this, helper() returns null until a new instance is given a context through
     * helper(Context).
     */
    public static void close () {
        if(sm_dataCenter != null) {
            if(sm_dataCenter.m_helper != null) {
                sm_dataCenter.m_helper.close();
                sm_dataCenter.m_helper = null;
            }
            sm_dataCenter = null;
        }
    }
    
    
    
    private SQLiteOpenHelper m_helper;
    
    
    
    /**
     * Only the first call's context is used; later calls return the existing helper and ignore
     * ctx.
     */
    public SQLiteOpenHelper helper (Context ctx) {
        if(m_helper == null) {
            m_helper = new NZSQLiteOpenHelper(ctx);
        }
        
        return m_helper;
    }
    
    
    /**
     * Returns null until helper(Context) has run, and again after close().
     */
    public SQLiteOpenHelper helper () {
        return m_helper;
    }
    
    
    /**
     * For "items(3, abc)" the base id is "items" and the bound arguments are ["3", "abc"]; without
     * both parentheses the whole id is the base id and no arguments are bound. Arguments are split
     * on commas only, so one argument cannot hold a comma. The metadata found for the base id must
     * be an NZDataPredicateXmlMetadata or the cast fails.
     */
    public List<Map<String, String>> getDataSetWithDataIdAndData (String dataId, List<Map<String, String>> data) {
        String baseId = dataId;
        List<String> params = new ArrayList<String>();
        int parenPos1 = dataId.indexOf('(');
        int parenPos2 = dataId.lastIndexOf(')');
        if(parenPos1 == -1 || parenPos2 == -1) {
        } else {
            baseId = dataId.substring(0, parenPos1);
            String[] paramsAr = dataId.substring(parenPos1 + 1, parenPos2).split(",");
            for(String param : paramsAr) {
                param = param.trim();
                params.add(param);
            }
        }
        NZAppBuilder builder = NZInitializerActivity.getBuilder();
        NZDataPredicateXmlMetadata predicate = (NZDataPredicateXmlMetadata)builder.getDataMetadata(baseId);
        String query = predicate.getStatement();
        if(query.indexOf('#') != -1) {
            query = getQueryFromTemplateAndData(query, data);
        }
        return performQueryWithParameters(query, params);
    }
    
    
    /**
     * Each #key# pair becomes the values of that key from every row in data, joined by ", ", so
     * "id IN (#id#)" with rows {id=1} and {id=2} becomes "id IN (1, 2)". Rows lacking the key add
     * nothing, a null or empty list leaves an empty gap, and a lone # with no partner is copied as
     * it stands.
     */
    private String getQueryFromTemplateAndData (String query, List<Map<String, String>> data) {
        StringBuffer ret = new StringBuffer();
        int i = 0;
        while(i < query.length()) {
            int keyPos1 = query.indexOf('#', i);
            int keyPos2 = query.indexOf('#', keyPos1 + 1);
            if(keyPos1 == -1 || keyPos2 == -1) {
                ret.append(query.substring(i));
                break;
            } else {
                ret.append(query.substring(i, keyPos1));
                i = keyPos2 + 1;
            }
            StringBuffer toAppend = new StringBuffer();
            String key = query.substring(keyPos1 + 1, keyPos2);
            String enclosingQuote = null;
            // A key wrapped in matching quotes, such as #'name'#, quotes every value with that
            // character, numbers included; a bare key lets toSqlValue decide per value.
            for(String quote : new String[] {"'", "`", "\""}) {
                if(key.startsWith(quote) && key.endsWith(quote)) {
                    enclosingQuote = quote;
                    key = key.substring(1, key.length() - 1);
                    break;
                }
            }
            if(data != null) {
                for(Map<String, String> entry : data) {
                    String val = entry.get(key);
                    if(val != null) {
                        if(toAppend.length() > 0)
                            toAppend.append(", ");
                        if(enclosingQuote != null) {
                            // Double the quote character so the value stays inside its literal
                            toAppend.append(enclosingQuote).append(val.replace(enclosingQuote, enclosingQuote + enclosingQuote)).append(enclosingQuote);
                        } else {
                            toAppend.append(toSqlValue(val.trim()));
                        }
                    }
                }
            }
            ret.append(toAppend.toString());
        }
        return ret.toString();
    }
    
    
    /**
     * Numeric text is returned unchanged; anything else becomes a single-quoted literal with inner
     * quotes doubled, so O'Neil becomes 'O''Neil'.
     */
    private static String toSqlValue (String val) {
        if(NUMERIC_LITERAL.matcher(val).matches()) {
            return val;
        }
        return "'" + val.replace("'", "''") + "'";
    }
    
    
    /**
     * Returns an empty list when the query yields no rows. Column names keep only the part after
     * their last dot, so "t.name" becomes "name"; two columns ending in the same name share one
     * key and the later column's value wins.
     */
    private List<Map<String, String>> performQueryWithParameters (String query, List<String> params) {
        Cursor cursor;
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        try {
            String[] paramsAr = new String[params.size()];
            cursor = m_helper.getReadableDatabase().rawQuery(query, params.toArray(paramsAr));
        } catch(NullPointerException e) {
            cursor = m_helper.getReadableDatabase().rawQuery(query, null);
        }
        if(cursor.moveToFirst()) {
            String[] colNames = cursor.getColumnNames();
            for(int i = 0; i < colNames.length; ++i) {
                int pos = colNames[i].lastIndexOf(".");
                if(pos > -1) {
                    colNames[i] = colNames[i].substring(pos + 1);
                }
            }
            do {
                Map<String, String> row = new HashMap<String, String>();
                for(int i = 0; i < colNames.length; ++i) {
                    try {
                        // Values that parse as integers are re-read with getLong and doubles with
                        // getDouble, so "007" comes back as "7" and "1.50" as "1.5"; NULL and
                        // other text are kept as getString returns them.
                        Long.parseLong(cursor.getString(i));
                        row.put(colNames[i], "" + cursor.getLong(i));
                    } catch(NumberFormatException e) {
                        try {
                            Double.parseDouble(cursor.getString(i));
                            row.put(colNames[i], "" + cursor.getDouble(i));
                        } catch(Exception e2) {
                            row.put(colNames[i], cursor.getString(i));
                        }
                    }
                }
                ret.add(row);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }
    
    
    /**
     * Keys holding a space or missing from data are written back with their opening # and i steps
     * back onto the closing #, which may then open the next key. For "a #x y# b #n#" with n=5, "x
     * y" has a space and is kept, then " b " is tried and kept, then n is filled, giving "a #x y#
     * b 5". A null value becomes an empty string, a null or empty map returns the template
     * unchanged, and a null template gives "".
     */
    public static String getContentFromTemplateStringAndData (String template, Map<String, String> data) {
        String ret;
        StringBuffer buff = new StringBuffer();
        if(template != null && data != null && data.size() > 0) {
            int i = 0;
            while(i < template.length()) {
                int keyPos1 = template.indexOf('#', i);
                int keyPos2 = template.indexOf('#', keyPos1 + 1);
                if(keyPos1 == -1 || keyPos2 == -1) {
                    buff.append(template.substring(i));
                    break;
                } else {
                    buff.append(template.substring(i, keyPos1));
                    i = keyPos2 + 1;
                }
                String key = template.substring(keyPos1 + 1, keyPos2);
                if(key.indexOf(' ') != -1) {
                    buff.append('#').append(key);
                    --i;
                } else if(!data.containsKey(key)) {
                    buff.append('#').append(key);
                    --i;
                } else {
                    String val = data.get(key);
                    if(val == null) {
                        val = "";
                    }
                    buff.append(val);
                }
            }
            ret = buff.toString();
        } else if(template != null) {
            ret = template;
        } else {
            ret = buff.toString();
        }
        return ret;
    }
    
    
    
    /**
     * Opens nz_data.db at version 1; onCreate and onUpgrade do nothing, so the helper creates no
     * tables itself.
     */
    private class NZSQLiteOpenHelper extends SQLiteOpenHelper {
        
        /**
         * Creates a new {@link NZSQLiteOpenHelper}.
         */
        private NZSQLiteOpenHelper (Context ctx) {
            super(ctx, DB_NAME, null, DB_VERSION);
            NZUtils.log("Creating internal data database helper...");
        }


        /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Do nothing here...
        }

        /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Do nothing here...
        }

    }

}
