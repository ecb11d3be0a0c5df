package device;

import com.pelvoFen.bridgeTheWall.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game on the Device stand-in and plays the script named by -Dscript, a step a line:
 * "FRAME touch X Y", "FRAME leave" (leave the app and come back), "FRAME close",
 * "FRAME save FILE.png". The frames up to FRAME are drawn first; # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGLSurfaceViewWithoutThread.class, ShadowGLUtils.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {

    @Test
    public void play() throws Exception {
        Device device = new Device();
        System.out.println("started");
        for(String line : Files.readAllLines(Paths.get(System.getProperty("script")))){
            String[] step = line.replaceAll("#.*", "").trim().split("\\s+");
            if(step[0].isEmpty()){
                continue;
            }
            device.runFrames(Integer.parseInt(step[0]) - device.frame);
            switch(step[1]){
                case "touch": device.touch(Float.parseFloat(step[2]), Float.parseFloat(step[3])); break;
                case "leave": device.leaveAndComeBack(); break;
                case "close": device.close(); break;
                case "save": device.savePicture(step[2]); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            System.out.println("frame " + device.frame + ": " + line.trim());
            if(step[1].equals("close")){
                break;
            }
        }
        for(Field sound : R.raw.class.getFields()){
            System.out.println("sound " + sound.getName() + " played " + device.timesPlayed(sound.getInt(null)) + " times");
        }
    }
}
