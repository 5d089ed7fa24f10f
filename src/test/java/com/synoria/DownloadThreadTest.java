/*
 * Tests DownloadThread against an HttpServer on a loopback port chosen by the system. serve fills
 * BODY and registers map.dat, which honours Range and can hold a response on the latch, and
 * whole.dat, which ignores Range. Each run starts a thread, joins it, then idles the main looper
 * so the handler records the posted messages as text "what arg1 arg2 [obj]". stop releases any
 * held response, stops the server and resets DownloadThread's static state, which would otherwise
 * carry a pause into the next test.
 */
package com.synoria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 1536 KiB, 1,572,864 bytes, filled with i*7 cut to a byte, so a copy shifted by anything but
	 * a multiple of 256 bytes differs.
	 */
	private static final byte[] BODY = new byte[1536 * 1024];
	private HttpServer server;
	/**
	 * Written on the server's thread and read by the test thread, hence volatile; null means the
	 * last request had no Range header.
	 */
	private volatile String range;
	/**
	 * Holds ?slow responses after their first 64 KiB until counted down; stop counts it down so no
	 * server thread stays blocked.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final List<String> messages = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			// obj is appended only when present, so a finish message also shows the destination
			// path.
			messages.add(msg.what + " " + msg.arg1 + " " + msg.arg2 + (msg.obj == null ? "" : " " + msg.obj));
		}
	};

	@Before
	public void serve() throws Exception
	{
		for (int i = 0; i < BODY.length; i++)
			BODY[i] = (byte)(i * 7);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/map.dat", (HttpExchange exchange) -> {
			range = exchange.getRequestHeaders().getFirst("Range");
			// Only the form bytes=N- is parsed: for bytes=400000-, substring(6, length - 1) gives
			// 400000.
			int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
			// Content length is the remaining bytes, 1,172,864 for from = 400000, with status 206
			// instead of 200.
			exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
			try (OutputStream out = exchange.getResponseBody())
			{
				// The first 64 KiB is flushed before any wait, so a ?slow client already receives
				// it while the rest waits on the latch.
				out.write(BODY, from, 64 * 1024);
				out.flush();
				if (exchange.getRequestURI().getQuery() != null)
					release.await();
				out.write(BODY, from + 64 * 1024, BODY.length - from - 64 * 1024);
			} catch (Exception e)
			{
			}
		});
		server.createContext("/whole.dat", (HttpExchange exchange) -> {
			// Ignores any Range and always sends the whole body with 200.
			exchange.sendResponseHeaders(200, BODY.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(BODY);
			}
		});
		server.start();
	}

	@After
	public void stop()
	{
		release.countDown();
		server.stop(0);
		// The state is static, so a pause left by one test would reach the next.
		DownloadThread.setCurState(DownloadThread.STATE_INIT);
	}

	private URL url(String query) throws Exception
	{
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/map.dat" + query);
	}

	private void run(DownloadThread thread) throws Exception
	{
		thread.start();
		// The 20 s join bounds a hung download; idling the main looper then delivers the messages
		// the thread posted to handler.
		thread.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadsWholeFile() throws Exception
	{
		File dest = new File(tmp.getRoot(), "map.dat");
		run(new DownloadThread(url(""), dest, 0, -1, handler));
		// A start offset of 0 sends no Range header.
		assertEquals(null, range);
		// First message: what 1, start offset 0 and the full length.
		assertEquals("1 0 " + BODY.length, messages.get(0));
		assertEquals(DownloadThread.MSG_DOWNLOAD_PROCESS + "", messages.get(1).split(" ")[0]);
		// The last message is what 3 with the destination path as obj.
		assertEquals("3 0 0 " + dest.getAbsolutePath(), messages.get(messages.size() - 1));
		assertArrayEquals(BODY, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void resumesAtStartOffsetWithRange() throws Exception
	{
		File dest = new File(tmp.getRoot(), "map.dat");
		int from = 400000;
		Files.write(dest.toPath(), Arrays.copyOf(BODY, from));
		// 400,000 bytes are already on disk: the request asks for bytes=400000- and the first
		// message reports 400000 and the remaining 1,172,864.
		run(new DownloadThread(url(""), dest, from, -1, handler));
		assertEquals("bytes=" + from + "-", range);
		assertEquals("1 " + from + " " + (BODY.length - from), messages.get(0));
		assertArrayEquals(BODY, Files.readAllBytes(dest.toPath()));

		// a server that ignores the range sends the whole file, which is written from its start
		run(new DownloadThread(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/whole.dat"), dest, from, -1, handler));
		// The file must equal BODY, not BODY appended after the 400,000 old bytes.
		assertArrayEquals(BODY, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void pauseStopsAtPosition() throws Exception
	{
		File dest = new File(tmp.getRoot(), "map.dat");
		// ?slow makes the server hold after the first 64 KiB.
		DownloadThread thread = new DownloadThread(url("?slow"), dest, 0, -1, handler);
		thread.start();
		// Loop until the first message reaches the handler, idling the main looper each time
		// because messages are only delivered then.
		while (messages.isEmpty())
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Pause is set before the held response is released, so the thread sees it while data is
		// still arriving.
		DownloadThread.setCurState(DownloadThread.STATE_PAUSE);
		release.countDown();
		thread.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		String[] pause = messages.get(messages.size() - 1).split(" ");
		assertEquals(DownloadThread.MSG_DOWNLOAD_PAUSE + "", pause[0]);
		// The pause message's arg1 must equal the bytes written to disk, and the file must be
		// shorter than BODY.
		assertEquals(dest.length(), Long.parseLong(pause[1]));
		assertTrue(dest.length() < BODY.length);
	}

	/** Bad parameters and no length (no server) are error 1; a file the server does not have is error 0. */
	@Test
	public void errors() throws Exception
	{
		File dest = new File(tmp.getRoot(), "x");
		// A null URL and a start offset of -1 are rejected before any request.
		run(new DownloadThread(null, dest, 0, -1, handler));
		run(new DownloadThread(url(""), dest, -1, -1, handler));
		run(new DownloadThread(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.dat"), dest, 0, -1, handler));
		server.stop(0);
		// With the server stopped, this run cannot connect.
		run(new DownloadThread(url(""), dest, 0, -1, handler));
		// The indexes assume two messages from the missing-file run, the second being 4 0 0, so
		// the unreachable-server error is message 4, with arg2 -1.
		assertEquals("4 0 0", messages.get(3));
		assertEquals(Arrays.asList("4 1 0", "4 1 0", "4 1 -1"), Arrays.asList(messages.get(0), messages.get(1), messages.get(4)));
	}
}
