// Stand-in for the recorder program that the tray launches (LorroMexEditor jar in the app
// directory). It records its arguments in LorroMex.log and shows a window titled with them until
// that window is closed. It records nothing.

import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class LorroMex {
    public static void main(String[] args) throws IOException {
        String line = String.join(" ", args);
        FileWriter log = new FileWriter("LorroMex.log", true);
        log.write(line + System.lineSeparator());
        log.close();
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LorroMex " + line);
            frame.add(new JLabel("Recorder stand-in: " + line));
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setSize(400, 100);
            frame.setVisible(true);
        });
    }
}
