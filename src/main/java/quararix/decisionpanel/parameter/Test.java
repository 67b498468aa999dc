/*
 * Walks a directory tree and prints a path for each file whose name ends in "css", built from a
 * theme prefix and the subdirectory names. getAllFileName calls itself for each subdirectory,
 * adding bare file names to the list while printing prefixed paths.
 */
package quararix.decisionpanel.parameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Test {
	
	public static void main(String[] args){
		String cssThemePatch = "/vision/themes/default/css";
		File toFile = new File(
				"F:\\smartbi\\Quararix_main\\Components\\DecisionPanel.AjaxClient\\src\\web\\vision\\themes\\default\\css2");
		List<String> allFileNames = new ArrayList<String>();
		if (toFile.isDirectory()) {
			getAllFileName(allFileNames,toFile,cssThemePatch);
		}
	}

	public static void getAllFileName(List<String> allFileNames, File toFile, String cssThemePatch) {
		File[] childFiles = toFile.listFiles();
		for (int i = 0; i < childFiles.length; i++) {
			File childFile = childFiles[i];
			String fileName = childFile.getName();
			// A subdirectory named img recurses with prefix "/vision/themes/default/css/img"; one
			// ending in CVS falls through, fails isFile, and is skipped with its contents.
			if (childFile.isDirectory() && !fileName.endsWith("CVS")) {
				getAllFileName(allFileNames, childFile, cssThemePatch + "/" + fileName);
				continue;
			}
			if (childFile.isFile() && fileName.endsWith("css")) {
				allFileNames.add(fileName);
				System.out.println(cssThemePatch + "/" + fileName);
			}
		}
	}
}
