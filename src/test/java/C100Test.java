import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host and plays it one test at a time, in name order:
 * the tests share the one MIDlet, and exit comes last. Frames are drawn on the host's event thread,
 * between its own repaints, with the field of the device's 176 x 220 screen: x 18 to 158, y 66 to
 * 206, and row k's top at 206 - 14k - bord_y.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class C100Test
{
	static final String ABOUT = "是男人就下100层\n\r手机版 v1.0\n\r作者：王小明";
	static MIDlet midlet;
	static DisplayAccess display;
	static MainC100 canvas;
	static AudioPlay sound;
	static Graphics g;
	static int[][] box;

	@BeforeClass
	public static void launch() throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Test"});
		await(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null);
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		canvas = (MainC100) get(midlet, "mainImage");
		sound = (AudioPlay) get(canvas, "audioPlay");
		box = (int[][]) get(canvas, "box");
		g = Image.createImage(176, 220).getGraphics();
	}

	@After
	public void realSound() throws Exception
	{
		set(canvas, "audioPlay", sound);
	}

	static Object get(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static int get(String name) throws Exception
	{
		return (Integer) get(canvas, name);
	}

	static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 100 && !done.call(); i++)
			Thread.sleep(50);
		assertTrue(done.call());
	}

	/** Runs the steps on the host's event thread, as it runs commands and paints. */
	static void serially(ThrowingRunnable steps) throws Throwable
	{
		Throwable[] thrown = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(() ->
		{
			try
			{
				steps.run();
			}
			catch (Throwable t)
			{
				thrown[0] = t;
			}
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		if (thrown[0] != null)
			throw thrown[0];
	}

	static void fire(String command, Displayable d) throws Exception
	{
		display.commandAction((Command) get(midlet, command), d);
	}

	static List<String> labels(Displayable d) throws Exception
	{
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		List<String> labels = new ArrayList<>();
		for (Object c : (Vector<?>) m.invoke(d))
			labels.add(((Command) c).getLabel());
		return labels;
	}

	static Alert alert(String title) throws Exception
	{
		await(() -> display.getCurrent() instanceof Alert && title.equals(display.getCurrent().getTitle()));
		return (Alert) display.getCurrent();
	}

	/** Fires the command and waits for the host to draw the new game's first frame. */
	static void start(String command, Displayable from) throws Exception
	{
		fire(command, from);
		await(() -> display.getCurrent() == canvas && !canvas.init && canvas.isStart);
	}

	/** Starts a game with 开始游戏. */
	static void play() throws Exception
	{
		start("startCom", canvas);
	}

	static String record() throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("C100layer", false);
		String record = new String(rs.getRecord(1)).trim();
		rs.closeRecordStore();
		return record;
	}

	/** Empties every row and puts the player at x, y with 6 lives, no layers and no row landed on. */
	static void field(int x, int y) throws Exception
	{
		for (int[] row : box)
			Arrays.fill(row, -1);
		set(canvas, "bord_y", 0);
		set(canvas, "x", x);
		set(canvas, "y", y);
		set(canvas, "tr", -9);
		set(canvas, "trl", -9);
		set(canvas, "anima", 6);
		set(canvas, "layer", 0);
	}

	static void frame()
	{
		canvas.paint(g);
	}

	static void press(int gameAction)
	{
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	static AudioPlay probe() throws Exception
	{
		AudioPlay probe = new AudioPlay("probe");
		set(canvas, "audioPlay", probe);
		return probe;
	}

	@Test
	public void test01LaunchShowsTitleAlert() throws Exception
	{
		Alert alert = alert("王小明");
		assertEquals(ABOUT, alert.getString());
		assertEquals(Arrays.asList("开始游戏", "退出"), labels(alert));
	}

	@Test
	public void test02NewGameBuildsRowsAndPlacesPlayer() throws Throwable
	{
		start("startCom", display.getCurrent());
		// num3 0 leaves rows 2, 5 and 8 empty and row 4 at offset 0; num3 1 empties row 4.
		for (int num3 = 0; num3 < 2; num3++)
		{
			int n = num3;
			serially(() ->
			{
				set(canvas, "num3", n);
				set(canvas, "bord_y", 0);
				set(canvas, "layer", 9);
				set(canvas, "anima", 2);
				canvas.init = true;
				frame();
				for (int i = 0; i < 11; i++)
					assertEquals((i + n) % 3 == 2, box[i][0] < 0);
				int k = n == 0 ? 4 : 3;
				assertEquals(0, box[k][0]);
				assertEquals(18 + box[k][1] + 20, get("x"));
				// Drawn 2 px above the platform's top, then 4 px of gravity.
				assertEquals(206 - 14 * k - 2 - 20 + 4, get("y"));
				assertEquals(12, get("anima"));
				assertTrue(get("layer") <= 1);
			});
		}
	}

	@Test
	public void test03SteeringMovesAndStopsAtWalls() throws Throwable
	{
		play();
		serially(() ->
		{
			field(25, 90);
			press(Canvas.LEFT);
			frame();
			assertEquals(20, get("x"));
			frame();
			assertEquals(18, get("x"));
			press(Canvas.RIGHT);
			set(canvas, "x", 139);
			frame();
			assertEquals(144, get("x"));
			frame();
			assertEquals(146, get("x"));
			set(canvas, "x", 100);
			canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
			frame();
			assertEquals(100, get("x"));
			press(Canvas.LEFT);
			press(Canvas.FIRE);
			frame();
			assertEquals(100, get("x"));
		});
	}

	@Test
	public void test04EachPlatformTypeActsOncePerLanding() throws Throwable
	{
		play();
		// type, lives after landing with 6, sound, y moved by the landing frame, x carried a frame
		int[][] types = {{0, 7, 1, 4, 0}, {1, 7, 2, -20, 0}, {2, 1, 3, 4, 0}, {3, 7, 4, 0, 0}, {4, 7, 1, 4, 3}, {5, 7, 1, 4, -3}};
		for (int[] t : types)
		{
			serially(() ->
			{
				AudioPlay probe = probe();
				field(28, 116);
				box[5] = new int[] {0, 0, t[0]};
				frame();
				assertEquals("type " + t[0], t[1], get("anima"));
				assertEquals(t[2], probe.play);
				assertEquals(116 + t[3], get("y"));
				// The rows rose 2 px: stand on the same platform again.
				set(canvas, "y", 114);
				probe.play = -1;
				frame();
				assertEquals(t[0] == 1 ? 8 : t[1], get("anima"));
				assertEquals(t[0] == 1 ? 2 : -1, probe.play);
				assertEquals(28 + 2 * t[4], get("x"));
			});
		}
		serially(() ->
		{
			field(28, 116);
			set(canvas, "anima", 12);
			box[5] = new int[] {0, 0, 0};
			frame();
			assertEquals(12, get("anima"));
		});
	}

	@Test
	public void test05CeilingCostsFiveLivesAndPushesDown() throws Throwable
	{
		play();
		serially(() ->
		{
			AudioPlay probe = probe();
			field(80, 74);
			frame();
			assertEquals(6, get("anima"));
			field(80, 73);
			frame();
			assertEquals(1, get("anima"));
			assertEquals(66 + 8 + 4 + 4, get("y"));
			assertEquals(3, probe.play);
		});
	}

	@Test
	public void test06RowsRiseAndEmptyRowsCountLayers() throws Throwable
	{
		play();
		serially(() ->
		{
			field(146, 80);
			int[][] before = new int[11][];
			for (int i = 0; i < 11; i++)
			{
				box[i] = new int[] {i % 2, 6 * (i % 5), i % 6};
				before[i] = box[i].clone();
			}
			for (int f = 1; f < 7; f++)
			{
				frame();
				assertEquals(2 * f, get("bord_y"));
			}
			assertArrayEquals(before, box);
			frame();
			assertEquals(0, get("bord_y"));
			for (int i = 1; i < 11; i++)
				assertArrayEquals(before[i - 1], box[i]);
			assertTrue(box[0][0] == -1 || box[0][0] < 2 && box[0][1] % 6 == 0 && box[0][2] < 6);
			// Feet 1 px into empty row 5 as the rows shift: it counts once, though it becomes row 6.
			field(80, 105);
			set(canvas, "bord_y", 12);
			int[] layers = {1, 1, 1, 2};
			for (int layer : layers)
			{
				frame();
				assertEquals(layer, get("layer"));
			}
		});
	}

	@Test
	public void test07GameOverByFallingOrLosingLastLife() throws Throwable
	{
		play();
		serially(() ->
		{
			field(80, 187);
			set(canvas, "layer", 3);
			set(canvas, "layer_Max", 99);
			frame();
		});
		Alert alert = alert("游戏结束");
		assertEquals("层数：3", alert.getString());
		assertEquals(Arrays.asList("退出", "重新开始"), labels(alert));
		assertFalse(canvas.isStart);
		play();
		serially(() ->
		{
			field(80, 70);
			set(canvas, "anima", 5);
			set(canvas, "layer", 2);
			set(canvas, "layer_Max", 99);
			frame();
		});
		assertEquals("层数：2", alert("游戏结束").getString());
		assertFalse(canvas.isStart);
	}

	@Test
	public void test08RecordIsStoredShownAndCheckedForErrors() throws Throwable
	{
		// Games the host played on by itself may have stored a record already.
		serially(() ->
		{
			if (RecordStore.listRecordStores() != null)
				RecordStore.deleteRecordStore("C100layer");
		});
		for (int layer : new int[] {42, 10})
		{
			play();
			serially(() ->
			{
				assertEquals(layer == 42 ? 0 : 42, get("layer_Max"));
				field(80, 187);
				set(canvas, "layer", layer);
				frame();
				assertEquals("42", record());
			});
		}
		serially(() ->
		{
			RecordStore rs = RecordStore.openRecordStore("C100layer", false);
			rs.setRecord(1, "abcd".getBytes(), 0, 4);
			rs.closeRecordStore();
		});
		fire("startCom", canvas);
		alert("error");
		assertEquals(-1, get("layer_Max"));
		// Any finished game then overwrites the record.
		serially(() ->
		{
			field(80, 187);
			frame();
			assertEquals("0", record());
		});
	}

	@Test
	public void test09RestartFromGameOver() throws Throwable
	{
		play();
		serially(() ->
		{
			field(80, 187);
			frame();
		});
		start("reStartCom", alert("游戏结束"));
	}

	@Test
	public void test10AboutShowsAboutAlert() throws Throwable
	{
		fire("aboutCom", canvas);
		Alert alert = alert("关于");
		assertEquals(ABOUT, alert.getString());
		assertEquals(AlertType.INFO, alert.getType());
	}

	@Test
	public void test11SoundHandlesEachCode() throws Throwable
	{
		// A new AudioPlay, made as the canvas makes one, plays through the sound device.
		AudioPlay audio = new AudioPlay(Test.class);
		List<Object> events = new Vector<>();
		((Player) get(audio, "overPlayer")).addPlayerListener((p, event, data) -> events.add(event));
		audio.play = 5;
		await(() -> events.contains(PlayerListener.END_OF_MEDIA));
		// Each code calls its players; a code written while box4 starts is played next.
		List<String> calls = new Vector<>();
		for (String name : new String[] {"overPlayer", "box1Player", "box2Player", "box3Player", "box4Player"})
			set(audio, name, Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class}, (p, m, a) ->
			{
				calls.add(name + "." + m.getName());
				if (name.equals("box4Player") && m.getName().equals("start"))
					audio.play = 5;
				return null;
			}));
		for (int code = 0; code <= 4; code++)
		{
			audio.play = code;
			await(() -> audio.play == -1);
		}
		await(() -> calls.size() == 10);
		assertEquals(Arrays.asList("overPlayer.stop", "box1Player.stop", "box2Player.stop", "box3Player.stop", "box4Player.stop",
				"box1Player.start", "box2Player.start", "box3Player.start", "box4Player.start", "overPlayer.start"), calls);
		// A player that could not be made fails its code once, not at every poll.
		set(audio, "box2Player", null);
		audio.play = 2;
		await(() -> audio.play == -1);
	}

	@Test
	public void test12ExitStopsRepaintingAndEndsMIDlet() throws Throwable
	{
		play();
		fire("exitCom", canvas);
		assertFalse(canvas.isStart);
		await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
