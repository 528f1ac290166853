/*
 * Wraps one FTP client from the enterprisedt library in a public field to upload, download and
 * delete annotation folders on a server. Connect must run first, and later calls work relative to
 * the server's current working directory. uploadDirectory moves that directory with chdir and
 * cdup, and gotoRoot resets it to "/". DeleteDir and DownLoadDir expect a remote folder holding
 * mask_annotations and text_annotations subfolders. Failures are mostly logged or shown in a
 * dialog and turned into null or false; downloadFile is the one method that throws them.
 */
package annotationtool;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Simple class that does the operations involved with FTP handling
 */
public class FTPHandler
{
    private boolean connected=false;
    
    public FTPClient ftpClient = new FTPClient();
    
    public FTPHandler()
    {

    }
    
    /**
     * Any open session is quit first and the same client object is reused; failures are only
     * logged, so the caller cannot tell from this call whether login succeeded.
     */
    public void Connect(String url, String UserName, String Password)
    {
        try
        {
            if (ftpClient.connected())
                Disconnect();
            ftpClient.setRemoteHost(url);
            ftpClient.connect();
            ftpClient.login(UserName, Password);
            // the masks are PNG files, which ASCII mode (the default) would corrupt
            ftpClient.setType(FTPTransferType.BINARY);
        } catch (IOException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FTPException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Lists the current remote working directory; returns null after a logged failure.
     */
    public String[] getFiles()
    {
        try
        {
            return ftpClient.dir();
        } catch (IOException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FTPException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Errors propagate to the caller, so true is returned only after get completes.
     */
    public boolean downloadFile(String Destination, String Remote) throws IOException, FTPException
    {
        ftpClient.get(Destination, Remote);
        return true;
    }
    
    /**
     * A relative Destination is placed in the current remote working directory, which
     * uploadDirectory has already moved into the target folder.
     */
    public boolean uploadFile(String Local, String Destination)
    {
        try
        {
            ftpClient.put(Local, Destination);
            return true;
        } catch (IOException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FTPException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    
    /**
     * Local must be an existing directory, since list() gives null otherwise. recursion_index 0
     * marks the outer call, which alone shows the success dialog, or the error dialog when a file
     * failed to upload; nested calls pass i+1, which is at least 1. Returns false when any file
     * failed. The outer call leaves the remote working directory inside Destination.
     */
    public boolean uploadDirectory(String Destination, String Local, int recursion_index)
    {
        try
        {
            try
            {
                // The folder is made relative to the current remote directory, and the chdir below
                // enters it so files upload by bare name.
                ftpClient.mkdir(Destination);
                System.out.println("created");
            } catch (FTPException ftpe)
            {
                // the directory may already exist, so a failure here is ignored
            }
            ftpClient.chdir(Destination);
            boolean uploaded = true;
            
            File tmpFile = new File(Local);
            String[] files = tmpFile.list();
            for (int i=0; i<files.length; i++)
            {
                File possibleDir = new File(Local+"/"+files[i]);
                if (!possibleDir.isDirectory())
                {
                    // uploadFile is evaluated before the && so every file is still tried after an
                    // earlier failure; the flag only records that one failed.
                    uploaded = uploadFile(Local+"/"+files[i], files[i]) && uploaded;
                } else
                {
                    // The nested call enters the subfolder itself, and cdup returns to this level
                    // so the remaining entries land in the right place.
                    uploaded = uploadDirectory(files[i], Local+"/"+files[i], i+1) && uploaded;
                    ftpClient.cdup();
                }
            }
            if (recursion_index==0 && uploaded)
                JOptionPane.showMessageDialog(null, "Annotations succesfully uploaded !", "Info", JOptionPane.INFORMATION_MESSAGE);
            else if (recursion_index==0)
                JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
            return uploaded;
        } catch (IOException ex)
        {
            // A caught exception shows this dialog at any depth, so nested calls can show it too.
            JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
        } catch (FTPException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }
    
    /**
     * quit is sent only while connected, so calling this twice is harmless.
     */
    public void Disconnect()
    {
        try
        {
            if (ftpClient.connected())
            ftpClient.quit();
        } catch (IOException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FTPException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Failures are silently ignored; the resulting directory is printed to standard output.
     */
    public void gotoRoot()
    {
        try
        {
            ftpClient.chdir("/");
            System.out.println(ftpClient.pwd());
        } catch (IOException ex)
        {
            return;
        } catch (FTPException ex)
        {
            return;
        }
    }
    
    /**
     * Always lists "/", whatever the current working directory.
     */
    public String[] dirRoot()
    {
        try
        {
            return ftpClient.dir("/");
        } catch (IOException ex)
        {
            return null;
        } catch (FTPException ex)
        {
            return null;
        }
    }
    
    /**
     * Path must equal an entry of the root listing exactly, in the form the server lists it, or
     * false is returned; any error also gives false.
     */
    public boolean fileExists(String Path)
    {
        try
        {
            String[] files = ftpClient.dir("/");
            for (int i=0; i < files.length; i++)
            {
                if (Path.equals(files[i]))
                    return true;
            }
            return false;
        } catch (IOException ex)
        {
            return false;
        } catch (FTPException ex)
        {
            return false;
        }
    }
    
    /**
     * Entries without a dot are treated as folders, emptied recursively and then removed; dotted
     * entries are deleted as files. Names are used as listed, and errors are logged while true is
     * still returned.
     */
    public boolean removeDirectory(String directory)
    {
        try
        {
            String[] list = ftpClient.dir(directory);
            if (list!=null)
                for (int i=0; i < list.length; i++)
                {
                    if (!list[i].contains("."))
                    {
                        removeDirectory(list[i]);
                        ftpClient.rmdir(list[i]);
                    } else
                    {
                        ftpClient.delete(list[i]);
                    }
                }
        } catch (IOException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FTPException ex)
        {
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }
    
    /**
     * Does nothing unless Path appears in the root listing. Files are deleted by their listed names
     * (which carry their path), then the emptied folders are removed.
     */
    public void DeleteDir(String Path)
    {
        // Resets to the root; the existence check looks only at the root listing.
        gotoRoot();
        if (!fileExists(Path))
           return;
        
        String[] files=null;
        try
        {
            files = ftpClient.dir(Path+"/mask_annotations/");
        } catch (IOException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
        } catch (FTPException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
        }
        
        // Each file is deleted separately, so one failure shows a dialog and the loop continues.
        for (int i=0 ; i < files.length ; i++)
        {
            try
            {
                ftpClient.delete(files[i]);
            } catch (IOException ex)
            {
                JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
            } catch (FTPException ex)
            {
                JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
            }
        }
        try
        {
            files = ftpClient.dir(Path+"/text_annotations/");
        } catch (IOException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
        } catch (FTPException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
        }
        for (int i = 0; i < files.length; i++)
        {
            try
            {
                ftpClient.delete(files[i]);
            } catch (IOException ex)
            {
                JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
            } catch (FTPException ex)
            {
                JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
            }
        }
        // The two subfolders are removed before Path itself, because each folder is emptied first.
        try
        {
            ftpClient.rmdir(Path+"/mask_annotations");
            ftpClient.rmdir(Path+"/text_annotations");
            ftpClient.rmdir(Path);
        } catch (IOException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
        } catch (FTPException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to save Annotations through FTP...", "Error...", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Mirrors the remote folder under a local "Tmp" prefix relative to the process's working
     * directory. A missing remote path is only printed, and the download is still attempted.
     */
    public void DownLoadDir(String Path)
    {
        File LocalDir = new File("Tmp"+Path);
        if (!LocalDir.exists())
            LocalDir.mkdir();
        if (!fileExists(Path))
        {
            System.out.println("file not found");
        }
        
        String[] files=null;
        try
        {
            File LocalMaskDir = new File("Tmp"+Path+File.separatorChar + File.separatorChar + "mask_annotations");
            LocalMaskDir.mkdirs();
            files = ftpClient.dir(Path+"/mask_annotations/");
            for (int i = 0; i < files.length; i++)
                ftpClient.get("Tmp"+files[i], files[i]);
            File LocalTextDir = new File("Tmp"+Path+File.separatorChar+"text_annotations");
            LocalTextDir.mkdirs();
            files = ftpClient.dir(Path+"/text_annotations/");
            for (int i = 0; i < files.length; i++)
                ftpClient.get("Tmp"+files[i], files[i]);
        } catch (IOException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to download Annotations...", "Error...", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FTPException ex)
        {
            JOptionPane.showMessageDialog(null, "Unable to download Annotations...", "Error...", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(FTPHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
