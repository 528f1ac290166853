// Stand-in for the applet viewer that hosts NewApplet (none is served for Java 17): it does the host's part.
package standin;

import annotationtool.NewApplet;

public class AppletHost {

    public static void main(String[] args) {
        new NewApplet().init();
    }
}
