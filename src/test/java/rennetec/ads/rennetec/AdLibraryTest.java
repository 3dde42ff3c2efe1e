/*
 * Exercises the ad library from the caller's side. The tests run against a local AdServer, which
 * serves an ad order from a temporary file each test rewrites, or against a test HttpServer when a
 * special answer is needed. setUp starts the server, builds a plain activity with a 640 by 100
 * container, initialises SpaceAds and points AdCom at the server. A test then asks for an order
 * update or an ad and polls waitFor until the library's background threads have delivered.
 * tearDown stops both servers.
 */
package rennetec.ads.rennetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServer;
import rennetec.ads.AdEngine;
import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;
import rennetec.ads.admob.AdmobEngine;
import rennetec.ads.extras.ConfirmDialog;
import rennetec.ads.offline.LoadingFiller;
import rennetec.ads.offline.OfflineAd;

/** The ad library through a caller's own calls, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Path order;
	private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
	private AdServer server;
	private HttpServer own;
	private Activity activity;
	private LinearLayout container;

	@Before
	public void setUp() throws Exception {
		// A fresh file for each test, holding an order before the server is created so it has one
		// to serve.
		order = folder.newFile("order").toPath();
		Files.writeString(order, "S");
		// Port 0 picks a free port, read back by getPort; the server's log goes to serverLog with
		// autoflush on, and the click test searches it.
		server = new AdServer(0, order, Paths.get("stubs/adserver/ad.xml"), new PrintStream(serverLog, true));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new LinearLayout(activity);
		// A fixed 640 by 100 layout gives the ad views a real size.
		activity.setContentView(container, new LinearLayout.LayoutParams(640, 100));
		idle();
		SpaceAds.init(activity, false);
		AdCom.setTestServer("http://127.0.0.1:" + server.getPort() + "/cbb");
	}

	@After
	public void tearDown() {
		server.stop();
		if (own != null) own.stop(0);
	}

	/** Points the library at a server of the test's own, for answers the stand-in does not give. */
	private void serve(HttpHandler handler) throws IOException {
		own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets one handler block without holding up other requests, which the order
		// test needs while an ad is fetched.
		own.setExecutor(Executors.newCachedThreadPool());
		own.createContext("/", handler);
		own.start();
		// Replaces the address set in setUp; the AdServer keeps running until tearDown.
		AdCom.setTestServer("http://127.0.0.1:" + own.getAddress().getPort() + "/cbb");
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		// Declares the exact body length, so the client reads body.length bytes.
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 checks 25 ms apart (about 5 s), running the main looper each time; the final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void updateOrder() throws InterruptedException {
		// A one-element array, so the callback lambda can set the flag.
		final boolean[] done = {false};
		AdCom.getInstance().updateAdOrder(() -> done[0] = true);
		waitFor(() -> done[0]);
	}

	private List<RennetecAdViewItem> shownItems() {
		View view = container.getChildAt(0);
		// Null while the loading filler, itself a RennetecAdView, is shown, or while any other
		// kind of view holds the slot.
		return view instanceof RennetecAdView && !(view instanceof LoadingFiller) ? ((RennetecAdView) view).items : null;
	}

	private boolean shows(String text1) {
		List<RennetecAdViewItem> items = shownItems();
		// Matches only the first page's first text, so a view without pages counts as not shown.
		return items != null && !items.isEmpty() && text1.equals(items.get(0).getText1());
	}

	private RennetecAdView showNetworkAd() throws InterruptedException {
		SpaceAds.instance.displayAd(container, null, true);
		// The filler must be in place right after displayAd returns, before any network answer.
		assertTrue(container.getChildAt(0) instanceof LoadingFiller);
		waitFor(() -> shows("Page one"));
		return (RennetecAdView) container.getChildAt(0);
	}

	private static void tap(View view) {
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Both events at 10,10, delivered straight to onTouchEvent without hit testing.
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
			view.onTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void orderFromServerReordersEnginesWithTheirSettingsAndIsSavedAndLoaded() throws Exception {
		AdmobEngine admob = new AdmobEngine("test-unit");
		// Registered at index 0; after the update it must sit second.
		SpaceAds.instance.config.registerEngine(admob, 0);
		// The order the server hands out next; the expected result is a RennetecAdEngine first
		// with a 10000 ms duration, falling on to admob and removed after success, then admob,
		// then the offline engine.
		Files.writeString(order, "S10Ar,A,Offline\n");
		updateOrder();
		List<AdEngine> engines = SpaceAds.instance.config.getEngines();
		assertTrue(engines.get(0) instanceof RennetecAdEngine && !(engines.get(0) instanceof RennetecAdEnginePaidOnly));
		assertSame(admob, engines.get(1));
		assertTrue(engines.get(2) instanceof rennetec.ads.offline.OfflineAdEngine);
		Object config = ReflectionHelpers.getField(engines.get(0), "config");
		assertEquals(10000, (int) ReflectionHelpers.getField(config, "duration"));
		assertSame(admob, ReflectionHelpers.getField(config, "nextEngine"));
		assertTrue(ReflectionHelpers.getField(config, "removeFromEngineStackAfterSuccess"));

		// A JSON order with an "a" field; checking the list fetched earlier shows the engines are
		// reordered in that same list object.
		Files.writeString(order, "{\"a\": \"A,S\"}");
		updateOrder();
		assertSame(admob, engines.get(0));
		// Initialising again reads the saved order, which proves it was persisted.
		SpaceAds.init(activity, false);
		assertEquals("A,S", SpaceAds.instance.config.getAdOrder());

		serve(exchange -> answer(exchange, 500, "Internal Server Error".getBytes(StandardCharsets.UTF_8)));
		updateOrder();
		assertEquals("A,S", SpaceAds.instance.config.getAdOrder());	// an error page is no order
	}

	@Test
	public void networkAdPagesComeFromServerXmlAndShowInTurn() throws Exception {
		RennetecAdView view = showNetworkAd();
		// The request id, the ad id and the two pages all come from ad.xml.
		assertEquals("req42", view.ad.adRequestId);
		assertEquals("ad7", view.ad.adId);
		assertEquals(2, view.items.size());
		RennetecAdViewItem page = view.items.get(0);
		assertEquals("Second line", page.getText2());
		assertEquals(0xffff0000, page.getColorText1());
		assertEquals(0xff00ff00, page.getColorText2());
		assertEquals(0xff000033, page.getColorBackground());
		assertEquals(2000, page.getSleepTime());
		assertEquals("http://www.example.com/one", page.getUrl());
		assertEquals(3, ((RennetecAdViewAnimatorTranslate) page.getAnimator()).getDirection());
		assertEquals(500, page.getAnimator().getDuration());
		assertTrue(view.items.get(1).getAnimator() instanceof RennetecAdViewAnimatorFlash);
		assertEquals(0xff333333, view.items.get(1).getColorBackground2());

		Canvas canvas = new Canvas(Bitmap.createBitmap(640, 100, Bitmap.Config.ARGB_8888));
		// Each check draws the view; waiting until itemIndex reaches 1 shows that the first page,
		// with its 2000 ms sleep time, gives way to the second within the 5 s limit.
		waitFor(() -> {
			view.draw(canvas);
			return view.itemIndex == 1;
		});

		CountDownLatch orderAsked = new CountDownLatch(1), orderAnswered = new CountDownLatch(1);
		serve(exchange -> {
			// Order requests are told apart by a query starting "a=o&" and are held until
			// released; any other request gets ad.xml.
			if (exchange.getRequestURI().getQuery().startsWith("a=o&")) {	// the order
				orderAsked.countDown();
				try {
					orderAnswered.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				answer(exchange, 200, "S".getBytes(StandardCharsets.UTF_8));
			} else {
				answer(exchange, 200, Files.readAllBytes(Paths.get("stubs/adserver/ad.xml")));
			}
		});
		boolean[] orderDone = {false};
		AdCom.getInstance().updateAdOrder(() -> orderDone[0] = true);	// an update of the order while an ad is asked for
		// The order request is now in flight and blocked.
		assertTrue(orderAsked.await(5, TimeUnit.SECONDS));
		// Records the order as just updated before an ad is asked for while the order request is
		// still held.
		SpaceAds.instance.config.setLastAdOrderUpdate(System.currentTimeMillis());
		showNetworkAd();
		// The order is released only after the ad has shown, so the ad did not wait for it; the
		// order callback must still fire afterwards.
		orderAnswered.countDown();
		waitFor(() -> orderDone[0]);
	}

	@Test
	public void failedNetworkAdFallsBackToNextEngine() throws Exception {
		// With the server stopped, the network ad fails and the chain ends at the offline
		// greeting.
		server.stop();
		SpaceAds.instance.displayAd(container, null, true);
		waitFor(() -> shows("Thanks for using!"));
	}

	@Test
	public void firstTapShowsClickTextSecondReportsClickAndOpensUrl() throws Exception {
		RennetecAdView view = showNetworkAd();
		tap(view);
		// The first tap is only recorded in firstClicked.
		assertTrue(ReflectionHelpers.getField(view, "firstClicked"));
		tap(view);
		// The second tap opens the page's url.
		assertEquals("http://www.example.com/one", shadowOf(activity).getNextStartedActivity().getDataString());
		// The click report reaches the server with the request id and page index 0.
		waitFor(() -> serverLog.toString(StandardCharsets.UTF_8).contains("click id=req42 p=0"));

		RennetecAdView textOnly = new RennetecAdView(activity);
		RennetecAdViewItem page = new RennetecAdViewItem();
		page.setTextClick("Sample Studio");	// a page with a click text and no url
		textOnly.addItem(page);
		new RennetecAd(textOnly);
		tap(textOnly);
		tap(textOnly);
		// A page with no url starts no activity, even after two taps.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverDialogShowsOncePerIdAndYesOpensItsUri() throws Exception {
		// Serves order.json as the order; it must bring up a dialog with that title whose positive
		// button opens its uri.
		Files.copy(Paths.get("stubs/adserver/order.json"), order, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		updateOrder();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Level Camera", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=galmelio.levelcamera", shadowOf(activity).getNextStartedActivity().getDataString());

		int shown = ShadowDialog.getShownDialogs().size();
		updateOrder();
		idle();
		// A second update with the same order shows no further dialog, because that dialog id was
		// already shown.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void notificationOpensItsUri() {
		ConfirmDialog.simpleNotification("n1", "News", "A new app", "http://www.example.com/news");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		// The notification's pending intent carries the uri as its data.
		assertEquals("http://www.example.com/news", shadowOf(notifications.get(0).contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void withoutNetworkOfflineAdShowsAtOnceAndMainEngineIsTriedAgainLater() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the default network inactive, so the library goes to the offline ad without
		// waiting for a server.
		shadowOf(connectivity).setDefaultNetworkActive(false);
		SpaceAds.instance.displayAd(container, null, false);
		waitFor(() -> shows("Thanks for using!"));
		// The ad the library keeps for each container, read by reflection.
		SpaceAd ad = ReflectionHelpers.<java.util.Map<View, SpaceAd>>getField(SpaceAds.instance, "adsOfViewGroups").get(container);
		assertTrue(ad instanceof OfflineAd);
		Thread reload = ReflectionHelpers.getField(ad, "reloadThread");
		// Reloads after 30 000 ms, aimed back at the first engine.
		assertEquals(30 * 1000, (int) ReflectionHelpers.getField(reload, "duration"));
		assertSame(SpaceAds.instance.config.getEngines().get(0), ReflectionHelpers.getField(reload, "nextEngine"));

		shadowOf(connectivity).setDefaultNetworkActive(true);
		reload.interrupt();	// the 30 s are over
		// With the network back, the first engine's served page replaces the offline ad, and the
		// ad no longer counts as failed.
		waitFor(() -> shows("Page one"));
		assertFalse(ad.isFailed());
	}
}
