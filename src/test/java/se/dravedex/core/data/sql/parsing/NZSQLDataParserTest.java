/*
 * Feeds a small SQL dump to NZSQLDataParser in three byte packets and checks which rows of table t
 * have landed after each packet. One cut falls inside a quoted value that holds ";\n", and the
 * other falls inside a two-byte UTF-8 character. The parser must therefore carry partial
 * statements and partial characters from one packet to the next. The data center is closed and
 * bound to the test application first, and closed again at the end.
 */
package se.dravedex.core.data.sql.parsing;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravedex.core.data.NZDataCenter;

@RunWith(RobolectricTestRunner.class)
public class NZSQLDataParserTest {

	@Test
	public void statementsAreSplitAtSemicolonNewlineAndSplitValuesAreRetriedWhole() throws Exception {
		NZDataCenter.close();
		NZDataCenter.dataCenter().helper(RuntimeEnvironment.getApplication());
		// The values hold ";" alone, ";\n" and ";\n" between parentheses, so only a split that
		// respects quotes keeps them whole; table u has one row, so a statement run twice would
		// show as a second row.
		String dump = "DROP TABLE IF EXISTS `t`;\n"
				+ "CREATE TABLE `u` (`n` INTEGER);\nINSERT INTO `u` VALUES (1);\n"
				+ "CREATE TABLE `t` (\n  `id` INTEGER PRIMARY KEY,\n  `body` TEXT\n);\n"
				+ "INSERT INTO `t` VALUES (1, 'a; b');\n"
				+ "INSERT INTO `t` VALUES (2, 'first;\nsecond');\n"
				+ "INSERT INTO `t` VALUES (3, '(x);\n(y)');\n"
				+ "INSERT INTO `t`\n  VALUES (4, 'Östra');\n";
		NZSQLDataParser parser = new NZSQLDataParser();
		// the first packet ends inside a value, after its ";\n"; the second inside the last
		// statement, in the middle of its Ö's two bytes
		byte[] bytes = dump.getBytes(StandardCharsets.UTF_8);
		// Everything before "second" is ASCII, so its char index is also its byte index.
		int value = dump.indexOf("second");
		// The last 8 bytes are "stra');\n" and the byte before them is Ö's second byte, so cutting
		// at length - 9 ends the second packet between Ö's two bytes.
		int cut = bytes.length - "stra');\n".length() - 1;
		parser.onPacketReceived(ByteBuffer.wrap(Arrays.copyOfRange(bytes, 0, value)));
		parser.onPacketReceived(ByteBuffer.wrap(Arrays.copyOfRange(bytes, value, cut)));
		// Rows 1 to 3 are in; row 4 waits because its statement is still incomplete.
		assertEquals("1:a; b|2:first;\nsecond|3:(x);\n(y)|", rows());
		parser.onPacketReceived(ByteBuffer.wrap(Arrays.copyOfRange(bytes, cut, bytes.length)));
		assertEquals("1:a; b|2:first;\nsecond|3:(x);\n(y)|4:Östra|", rows());
		// each statement ran once
		assertEquals(1, DatabaseUtils.queryNumEntries(NZDataCenter.dataCenter().helper().getReadableDatabase(), "u"));
		NZDataCenter.close();
	}

	private static String rows() {
		StringBuilder rows = new StringBuilder();
		// Ordered by id so the string does not depend on insert order; try-with-resources closes
		// the cursor.
		try (Cursor cursor = NZDataCenter.dataCenter().helper().getReadableDatabase().rawQuery("SELECT id, body FROM t ORDER BY id", null)) {
			while (cursor.moveToNext()) {
				rows.append(cursor.getInt(0)).append(':').append(cursor.getString(1)).append('|');
			}
		}
		return rows.toString();
	}
}
