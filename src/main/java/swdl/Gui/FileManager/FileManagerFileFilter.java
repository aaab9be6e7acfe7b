package swdl.Gui.FileManager;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import swdl.Util.ApplParams;

/**
 * File chooser filter of the import dialog: folders, and the depot configuration files it can
 * import (the names set in the settings, case ignored).
 */
public class FileManagerFileFilter extends FileFilter
{
    @Override
    public boolean accept(File file)
    {
        if (file.isDirectory())
        {
            return true;
        }
        ApplParams params = ApplParams.instance();
        String name = file.getName();
        return name.equalsIgnoreCase(params.getSWDLConfigFileName())
                || name.equalsIgnoreCase(params.getSWDLConfigFileNameV1())
                || name.equalsIgnoreCase(params.getSWDLConfigFileNameV3())
                || name.equalsIgnoreCase(params.getSWConfigFileName());
    }

    @Override
    public String getDescription()
    {
        ApplParams params = ApplParams.instance();
        return "Software depot configuration files (" + params.getSWDLConfigFileName() + ", "
                + params.getSWDLConfigFileNameV1() + ", " + params.getSWDLConfigFileNameV3() + ", "
                + params.getSWConfigFileName() + ")";
    }
}
