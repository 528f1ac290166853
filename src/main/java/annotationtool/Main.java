/*
 * Starts the main annotation window, then handles each command-line argument in order while the
 * window is disabled and shows a wait cursor. Flags turn on save-on-close or debug. ftp arguments
 * are downloaded into a local Tmp directory, loaded and then deleted. Paths ending in gif, png or
 * jpg open as image tabs, and anything else is loaded as local annotations.
 */
package annotationtool;

import java.awt.Cursor;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class Main {

 
	public static void main(String args[]) throws MalformedURLException {
		
		String userDir= System.getProperty("user.dir");
		System.out.println("userDir = " + userDir);
		AnnotationMain sf = new AnnotationMain("Ratsnake v1.4",null);
		ImageIcon RatSnake = new ImageIcon(sf.getClass().getResource("/icons/ratsnake.gif"));
		sf.setIconImage(RatSnake.getImage());
		if (args.length>0){
			sf.setEnabled(false);
			for (int i=0;i<args.length;i++){
				sf.setCursor(Cursor.WAIT_CURSOR);
				if (args[i].equals("SaveOnClose"))
				{
					sf.SaveOnCloseFlag=true;
				}
				else if(args[i].equals("DebugOn"))
				{
					AnnotationMain.debug=true;
				}
				else if(args[i].contains("ftp://"))
				{
					FTPHandler FTPClient = new FTPHandler();		
					FTPClient.Connect("ftp.annotations.example","test","FTP_PASSWORD");
					// Removing the host prefix leaves a server path, which is downloaded and then
					// found again under Tmp.
					args[i] = args[i].replace("ftp://ftp.annotations.example","");	
					File Tmp = new File("Tmp");
					Tmp.mkdir();
					FTPClient.gotoRoot();
					FTPClient.DownLoadDir(args[i]);
					
					sf.LoadLocalAnnotations("Tmp" +args[i],true);
					FtpWin.deleteDirectory(new File("Tmp" +args[i]));
					FTPClient.Disconnect();
				}
				else if (args[i].endsWith("gif")||args[i].endsWith("png")||args[i].endsWith("jpg"))
				{
					try{
						URL img;
						if (args[i].contains("http://")){
							img = new URL(args[i]);
							}
						else{
							// Relative paths are made absolute, so the file URL does not depend on
							// how it is resolved later.
							img = new URL("file:///"+new File(args[i]).getAbsolutePath());}
						sf.addImageContainerTab(img);
						}
					catch(Exception e)
					{
						JOptionPane.showMessageDialog(sf, "File not found: " + args[i], "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				else{
					sf.LoadLocalAnnotations(args[i],true);
				}
			}
			
			sf.setCursor(Cursor.DEFAULT_CURSOR);
			sf.setEnabled(true);
		}
 
	}
}
