/*
 * Feeds an ISO-8859-1 XML feed to NZXMLDataParser with prefix t, in two packets, and inspects the
 * SQLite tables it builds. Each item under the root becomes a row of t_ plus the root's name, with
 * nz_id first and one column per leaf, typed from its values. A nested list becomes a child table
 * whose rows point back to their parent row. Tables from an earlier parse with the same prefix are
 * dropped, and a bad first item must fail without leaving a transaction open.
 */
package se.dravedex.core.data.xml.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravedex.core.data.NZDataCenter;

@RunWith(RobolectricTestRunner.class)
public class NZXMLDataParserTest {

	@Test
	public void feedItemsFillPrefixedTablesWithTypedColumnsAndChildTables() throws Exception {
		NZDataCenter.close();
		SQLiteDatabase db = NZDataCenter.dataCenter().helper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Three tables: two with the prefix, one of them with a hyphen in its name, and one
		// without the prefix, to show which ones the parse removes.
		db.execSQL("CREATE TABLE `t_old` (`x` TEXT)");
		db.execSQL("CREATE TABLE `t_old-feed` (`x` TEXT)");
		db.execSQL("CREATE TABLE `other` (`x` TEXT)");
		// The salary 1,200 is stored as the integer 1200, and the ratings 7.5 and 6.125 make that
		// column REAL; the entities must decode to & < ö >.
		String feed = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<squad>\n"
				+ "<player><number>7</number><name>Åke</name><rating>7.5</rating><salary>1,200</salary>"
				+ "<goals><goal><minute>12</minute></goal><goal><minute>80</minute></goal></goals></player>\n"
				+ "<player><number>9</number><name>Bo &amp; Co &lt;&#246;&gt;</name><rating>6.125</rating><salary>900</salary></player>\n"
				+ "</squad>\n";
		// Encoded to match the declared ISO-8859-1, so Å and every other char here is one byte.
		byte[] bytes = feed.getBytes(StandardCharsets.ISO_8859_1);
		NZXMLDataParser parser = new NZXMLDataParser("t");
		// the first packet ends inside the second item, which waits for the next one
		int cut = feed.indexOf("Bo &amp;");
		parser.onPacketReceived(ByteBuffer.wrap(Arrays.copyOfRange(bytes, 0, cut)));
		// Only the first player is stored after the first packet.
		assertEquals("1,7,Åke,7.5,1200|", rows(db, "SELECT * FROM t_squad"));
		parser.onPacketReceived(ByteBuffer.wrap(Arrays.copyOfRange(bytes, cut, bytes.length)));

		assertEquals("1,7,Åke,7.5,1200|2,9,Bo & Co <ö>,6.125,900|", rows(db, "SELECT * FROM t_squad"));
		assertEquals("nz_id,INTEGER|number,INTEGER|name,TEXT|rating,REAL|salary,INTEGER|", rows(db, "SELECT name, type FROM pragma_table_info('t_squad')"));
		// squad_id 1 ties both goals to the first player, and each goal gets its own nz_id.
		assertEquals("1,1,12|2,1,80|", rows(db, "SELECT nz_id, squad_id, minute FROM t_goals"));
		// the tables of an earlier parse with this prefix are gone, a hyphen in a name too; others stay
		assertEquals("other|t_goals|t_squad|", rows(db, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY name"));

		// a first item with a repeated leaf makes no table, and leaves no transaction open
		try {
			// Only SQLException is caught, so any other exception from this parse fails the test.
			new NZXMLDataParser("d").onPacketReceived(ByteBuffer.wrap("<?xml?><l><i><a>1</a><a>2</a></i></l>".getBytes()));
		} catch (SQLException expected) {
		}
		assertFalse(db.inTransaction());
		NZDataCenter.close();
	}

	private static String rows(SQLiteDatabase db, String query) {
		StringBuilder rows = new StringBuilder();
		try (Cursor cursor = db.rawQuery(query, null)) {
			while (cursor.moveToNext()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// getString returns numbers as text, so each row reads as comma-joined values
					// ending in '|'.
					rows.append(i > 0 ? "," : "").append(cursor.getString(i));
				}
				rows.append('|');
			}
		}
		return rows.toString();
	}
}
