/*
 * Tests GCMRegistry's registration of this install with the push server that ContentServer runs.
 * check turns the callback of checkRegistration into a blocking boolean, and installPlayServices
 * adds a package record so the registry finds Play services installed. The tests cover the first
 * registration at app start, the refusal when Play services are absent, and the failure when the
 * server is unreachable. They also check that the ID is stored only after the server has taken it.
 */
package se.dravedex.hammarby.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravedex.host.AppHost;
import se.dravedex.host.ContentServer;
import se.dravedex.utils.NZInstallId;

@RunWith(RobolectricTestRunner.class)
public class GCMRegistryTest {

	private final Context m_context = RuntimeEnvironment.getApplication();

	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void startRegistersThisInstallWithThePushServer() throws Exception {
		installPlayServices();
		// Registrations from earlier tests may remain, so the count is taken first and the new
		// entry is the one at that index.
		int before = ContentServer.registrations().size();
		AppHost.start();
		AppHost.runUntil(() -> ContentServer.registrations().size() > before);

		Map<String, String> registration = ContentServer.registrations().get(before);
		assertEquals("1", registration.get("gcm"));
		assertEquals("se.dravedex.hammarby", registration.get("package_name"));
		assertEquals(NZInstallId.id(m_context), registration.get("device_id"));
		assertEquals(GCMRegistry.lastRegistrationID(m_context), registration.get("registration_id"));
		assertFalse(registration.get("registration_id").isEmpty());

		// Stored for this app version: not registered again.
		assertTrue(check());
		assertEquals(before + 1, ContentServer.registrations().size());
	}

	@Test
	public void registrationFailsWithoutPlayServicesOrServer() throws Exception {
		// The server is started here because this test never calls AppHost.start.
		ContentServer.start();
		// Without the Play services package, the check reports false and stores no ID.
		assertFalse(check());
		assertEquals("", GCMRegistry.lastRegistrationID(m_context));

		installPlayServices();
		int closedPort;
		// A port that was just freed has no listener, so every request through this proxy is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		final Proxy closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
		ProxySelector original = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(closed);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
			}
		});
		try {
			assertFalse(check());
		} finally {
			ProxySelector.setDefault(original);
		}
		// Not stored while the server lacks it: the next check sends it again.
		assertEquals("", GCMRegistry.lastRegistrationID(m_context));
		// With direct connections back, the unstored ID makes the next check register again,
		// adding exactly one entry.
		int before = ContentServer.registrations().size();
		assertTrue(check());
		assertEquals(before + 1, ContentServer.registrations().size());
	}

	private boolean check() throws InterruptedException {
		// The reference stays null until the callback runs, so waiting for non-null accepts either
		// answer; the Boolean is then unboxed for the caller.
		final AtomicReference<Boolean> result = new AtomicReference<>();
		GCMRegistry.checkRegistration(m_context, NZInstallId.id(m_context), result::set);
		AppHost.runUntil(() -> result.get() != null);
		return result.get();
	}

	private void installPlayServices() {
		// Only the package names are filled, which is enough for the package manager to list the
		// package as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(m_context.getPackageManager()).installPackage(info);
	}
}
