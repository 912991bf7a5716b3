package launcher;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.launch.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dispatch.DispatchServer;
import maps.MapsServer;
import twitter.TwitterServer;

/**
 * The start command (README): starts the stand-ins, points the app's server setting at the
 * dispatch stand-in, opens the manifest's launcher activity as a tap on the app's icon would, lets
 * the splash run its course, and leaves a screenshot and the visible text of the screen it reached
 * in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		int port = Integer.getInteger("dispatch.port", 3000);
		MapsServer maps = new MapsServer();
		maps.start();
		TwitterServer twitter = new TwitterServer().start();
		DispatchServer dispatch = new DispatchServer(port);
		dispatch.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			DeviceDB db = DeviceDB.getInstance(app);
			db.addTestingInfo("http://127.0.0.1:" + port, db.getFleetId(), db.getServerLocation());
			AppHost host = new AppHost();
			host.launch();
			host.waitUntil(() -> !(host.top() instanceof SplashActivity), 20000);
			Activity screen = host.run(1000);

			File out = new File("target/start");
			out.mkdirs();
			View root = screen.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			String text = screen.getClass().getSimpleName() + "\n" + host.visibleText();
			Files.write(new File(out, "screen.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
			System.out.println("Screen reached: " + text);
		} finally {
			dispatch.stop();
			maps.stop();
			twitter.stop();
		}
	}
}
