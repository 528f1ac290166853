package annotationtool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter class to be used when the user must provide a file path.
 * Constructor includes a desription (for showing in UI) and an array of file
 * formats that are acceptable.
 */
public class CustomizableFileFilter extends FileFilter
{
    private String Description = new String();
    
    private String Extensions[];
    
    public CustomizableFileFilter(String Description, String Extensions[])
    {
        this.Description = Description;
        // Copies the array, so later changes to the caller's array do not affect the filter.
        this.Extensions = new String [Extensions.length];
        for (int i = 0; i < Extensions.length; i++)
        {
            this.Extensions[i] = Extensions[i];
        }
    }

    @Override
    public boolean accept(File f)
    {
        // Directories are always accepted so the chooser can still navigate into them.
        if (f.isDirectory())
        {
            return true;
        }
        String extension = Utils.getExtension(f);
        if (extension != null)
        {
            for (int i = 0; i < Extensions.length; i++)
            {
                // equals is case-sensitive, so entries must match exactly what Utils.getExtension
                // returns.
                if(extension.equals(Extensions[i]))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void setDescription(String Description)
    {
        this.Description = Description;
    }

    @Override
    public String getDescription()
    {
        return Description;
    }
    
     /**
      * Adds a file name extension to a file if it doesn't already exist.
      * @param file
      * @param extension The file type without the leading dot
      * @return the file with the extension appended if it was missing
      */
    public static File addExtensionToFilename(File file, String extension)
    {
        // Checks for ".ext" anywhere in the name, not only at the end; "a.png.bak" counts as
        // already having "png".
        if (file.getName().contains("." + extension)) {
            return file;
        }
        file = new File(file.getAbsolutePath() + "." + extension);
        return file;
    }
}
