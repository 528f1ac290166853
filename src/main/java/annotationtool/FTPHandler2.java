/*
 * Offers the same connection, listing and removal tasks over the Apache Commons Net FTP client.
 * Connect replaces the client object on each call and switches to passive mode after login.
 * Listing methods return plain names or null on an I/O error. fileExists checks one folder's
 * listing for an exact name, and removeDirectory clears a remote tree recursively.
 */
package annotationtool;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPHandler2
{
    private boolean connected=false;
    
    public FTPClient ftpClient = new FTPClient();
    
    public FTPHandler2()
    {

    }
    
    public void Connect(String url, String UserName, String Password)
    {
        // The old client quits first; each call then starts from a new client object.
        if (ftpClient.isConnected())
            Disconnect();
        this.ftpClient = new FTPClient();
        try
        {
                this.ftpClient.connect(url);
                this.ftpClient.login(UserName, Password);
                // Passive mode is set on the client and affects the data connections opened by
                // later listings and transfers.
                this.ftpClient.enterLocalPassiveMode();
        } catch (SocketException ex)
        {
            Logger.getLogger(FTPHandler2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex)
        {
            Logger.getLogger(FTPHandler2.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public String[] getFiles()
    {
        try
        {
            // Lists the current remote working directory; returns null after a logged failure.
            return ftpClient.listNames();
        } catch (IOException ex)
        {
            Logger.getLogger(FTPHandler2.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    public void Disconnect()
    {
        if (ftpClient.isConnected())
            try
            {
                ftpClient.quit();
            } catch (IOException ex)
            {
                Logger.getLogger(FTPHandler2.class.getName()).log(Level.SEVERE, null, ex);
            }
    }
        
    /**
     * Returns true unless the PWD reply is "not logged in"; the reply to the directory change itself is
     * not checked.
     */
    public boolean gotoRoot()
    {
        try
        {
            ftpClient.cwd("/");
            // pwd here returns the server's numeric reply code, which is compared with the "not
            // logged in" code.
            if (ftpClient.pwd()!=FTPReply.NOT_LOGGED_IN)
                return true;
            return false;
        } catch (IOException ex)
        {
            return false;
        }
    }
    
    /**
     * Returns bare folder names under "/", not paths; null means an I/O error, while an empty list
     * means no folders.
     */
    public ArrayList<String> dirRoot()
    {
        ArrayList<String> result = new ArrayList<String>();
        try
        {
            FTPFile[] dirs =  ftpClient.listDirectories("/");
            for (int i=0; i<dirs.length; i++)
                result.add(dirs[i].getName());
            return result;
        } catch (IOException ex)
        {
            return null;
        }
    }
    
    /**
     * Every listed name is printed, and true needs an exact match with pattern, in the form the
     * server lists it.
     */
    public boolean fileExists(String Path, String pattern)
    {
        String[] files=null;
        try
        {
            files = ftpClient.listNames(Path);
            for (int i=0; i < files.length; i++)
            {
                System.out.println(files[i]);
                if (pattern.equals(files[i]))
                    return true;
            }
            return false;
        } catch (IOException ex)
        {
            return false;
        }
    }
    
    public boolean removeDirectory(String directory)
    {
        try
        {
            FTPFile[] filelist = ftpClient.listFiles(directory);
            for (int i=0; i<filelist.length; i++)
            {
                // Deletion is attempted on every entry; folder entries are then cleared
                // recursively and removed using the joined path.
                ftpClient.deleteFile(directory+"/"+filelist[i].getName());
                if (filelist[i].isDirectory())
                {
                    removeDirectory(directory+"/"+filelist[i].getName());
                    ftpClient.removeDirectory(directory+"/"+filelist[i].getName());
                }
            }
            // The return value is false after a full pass and true only when an IOException stops
            // the walk.
            return false;
        } catch (IOException ex)
        {
            return true;
        }
    }
}
