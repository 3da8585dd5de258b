/*
 * Stand-in for the host's start script: starts Resin 4 embedded (com.caucho.resin.ResinEmbed) with one
 * HTTP port and the exploded webapp at "/". ResinEmbed's own main deploys only archives, so these lines do
 * that part of the host and nothing else. Run as a source file:
 *   java -cp 'target/resin/*' stubs/resin/Launcher.java 8080 target/pws
 */
import com.caucho.resin.HttpEmbed;
import com.caucho.resin.ResinEmbed;
import com.caucho.resin.WebAppEmbed;

public class Launcher {
    public static void main(String[] args) throws Exception {
        ResinEmbed resin = new ResinEmbed();
        resin.addPort(new HttpEmbed(Integer.parseInt(args[0])));
        resin.addWebApp(new WebAppEmbed("/", args[1]));
        resin.start();
        resin.join();
    }
}
