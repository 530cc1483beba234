// Stand-in for a browser's applet viewer, which no JDK 17 has: a plain window that holds the
// applet at 330x141 and hands it an AppletStub and AppletContext. Not part of the demo.
// Start: java -cp target/classes AppletHost [name=value ...]
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class AppletHost extends Frame implements AppletStub, AppletContext {
 Applet a;
 Properties par=new Properties();

 // Shows the window, then calls init(); the applet draws through getGraphics(), which needs it shown.
 public AppletHost(Applet ap,String args[])
 {
  super(ap.getClass().getName());a=ap;
  for (String s:args) {int i=s.indexOf('=');if (i>0) par.setProperty(s.substring(0,i),s.substring(i+1));}
  a.setStub(this);a.setPreferredSize(new Dimension(330,141));add(a);pack();
  addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent e)
   {a.stop();a.destroy();dispose();}});
  setVisible(true);a.init();
 }

 public static void main(String args[]) {new AppletHost(new Delufx2_1(),args).a.start();}

 public boolean isActive() {return isShowing();}
 /**
  * A browser gives the page's address here; this stub gives the class folder instead.
  */
 public URL getDocumentBase() {return getCodeBase();}
 // the folder the applet's class was loaded from
 public URL getCodeBase() {return a.getClass().getProtectionDomain().getCodeSource().getLocation();}
 public String getParameter(String name) {return par.getProperty(name);}
 public AppletContext getAppletContext() {return this;}
 public void appletResize(int w,int h) {a.setPreferredSize(new Dimension(w,h));pack();}

 public AudioClip getAudioClip(URL u) {return null;}
 public Image getImage(URL u) {return Toolkit.getDefaultToolkit().createImage(u);}
 public Applet getApplet(String name) {return null;}
 public Enumeration<Applet> getApplets() {return Collections.enumeration(Collections.singleton(a));}
 public void showDocument(URL u) {}
 public void showDocument(URL u,String target) {}
 public void showStatus(String s) {System.out.println(s);}
 public void setStream(String key,InputStream s) {}
 public InputStream getStream(String key) {return null;}
 public Iterator<String> getStreamKeys() {return Collections.emptyIterator();}
}
