/*
 * Parses a small app definition through NZXmlParser into NZAppBuilder and checks the metadata the
 * builder keeps. Each view id must map to the activity class of its view kind, and each module id
 * to its module's class, with null for the module no class matches. Each data predicate id must
 * keep the data URL of its source block. The download manager singleton is closed at both ends of
 * the test.
 */
package se.dravedex.core.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravedex.core.data.predicates.NZDataPredicateXmlMetadata;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.xml.NZXmlParser;
import se.dravedex.hammarby.modules.hammarby.EAModuleHammarby;
import se.dravedex.hammarby.modules.hammarbyar.EAModuleHammarbyAR;
import se.dravedex.hammarby.modules.hammarbyar2.EAModuleHammarbyAR2;
import se.dravedex.hammarby.modules.hammarbyfans.EAModuleHammarbyFans;
import se.dravedex.hammarby.views.NZViewXmlMetadata;
import se.dravedex.hammarby.views.mapview.NZMapViewActivity;
import se.dravedex.hammarby.views.tableview.NZTableViewActivity;
import se.dravedex.hammarby.views.webview.NZWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class NZAppBuilderTest {

	/**
	 * One tab, three views of different kinds, two data sources with one predicate each, and five
	 * modules; the last module is the one expected to get no class.
	 */
	private static final String DEFINITION = "<dravedex>"
			+ "<main></main>" // no splash, so no essential resources
			+ "<data>"
			+ "<sqldata><data_url>http://127.0.0.1:8765/data.sql</data_url><predicates><predicate><id_data>s</id_data></predicate></predicates></sqldata>"
			+ "<xmldata><data_url>http://127.0.0.1:8765/squad.xml</data_url><predicates><predicate><id_data>x</id_data></predicate></predicates></xmldata>"
			+ "</data>"
			+ "<tabbar><tabs><tab><title>Nyheter</title><target>news</target></tab></tabs></tabbar>"
			+ "<templates/>"
			+ "<views>"
			+ "<tableview><id_view>news</id_view><title>Nyheter</title></tableview>"
			+ "<webview><id_view>web</id_view></webview>"
			+ "<mapview><id_view>map</id_view></mapview>"
			+ "</views>"
			+ "<modules>"
			+ "<module><id_module>start</id_module><name>Hammarby</name></module>"
			+ "<module><id_module>fans</id_module><name>Hammarby Fans</name></module>"
			+ "<module><id_module>ar</id_module><name>Hammarby AR</name></module>"
			+ "<module><id_module>ar2</id_module><name>Hammarby AR2</name></module>"
			+ "<module><id_module>none</id_module><name>No Such Module</name></module>"
			+ "</modules>"
			+ "</dravedex>";

	@Test
	public void parsedDefinitionGivesEachViewAndModuleItsScreenClassAndEachPredicateItsSourceURL() throws Exception {
		NZResourceDownloadManager.close();
		// The string passed here plays no part in any assertion below.
		NZAppBuilder builder = new NZAppBuilder("unused");
		// Parsing runs to its end inside startParsing, so the builder already holds every view,
		// module and predicate when the assertions start.
		new NZXmlParser(new ByteArrayInputStream(DEFINITION.getBytes(StandardCharsets.UTF_8)), builder).startParsing();

		assertEquals(NZTableViewActivity.class, screenClass(builder, "news"));
		assertEquals(NZWebViewActivity.class, screenClass(builder, "web"));
		assertEquals(NZMapViewActivity.class, screenClass(builder, "map"));
		assertEquals(EAModuleHammarby.class, screenClass(builder, "start"));
		assertEquals(EAModuleHammarbyFans.class, screenClass(builder, "fans"));
		assertEquals(EAModuleHammarbyAR.class, screenClass(builder, "ar"));
		assertEquals(EAModuleHammarbyAR2.class, screenClass(builder, "ar2"));
		// The unknown module still has metadata, only with a null class; without metadata the cast
		// call in screenClass would throw instead.
		assertNull(screenClass(builder, "none"));
		// The sqldata predicate comes back as the same NZDataPredicateXmlMetadata type as the
		// xmldata one, and both keep their source URL.
		assertEquals("http://127.0.0.1:8765/data.sql", ((NZDataPredicateXmlMetadata) builder.getDataMetadata("s")).getDataURL().toString());
		assertEquals("http://127.0.0.1:8765/squad.xml", ((NZDataPredicateXmlMetadata) builder.getDataMetadata("x")).getDataURL().toString());
		NZResourceDownloadManager.close();
	}

	/**
	 * Views and modules share one lookup by id, so module ids also go through getViewMetadata.
	 */
	private static Class<?> screenClass(NZAppBuilder builder, String viewId) {
		return ((NZViewXmlMetadata) builder.getViewMetadata(viewId)).getActivityClass();
	}
}
