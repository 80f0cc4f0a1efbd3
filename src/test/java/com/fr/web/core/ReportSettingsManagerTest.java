/*
 * Stores page settings for one key and reportlet path with ReportSettingsManager and reads them
 * back. It works in a temporary env home so nothing lands in the webapp. Before any save the pair
 * has no settings, and adjustSetting gives null. The file appears under settings as the key, an
 * underscore, and the path with slashes turned into underscores. The old home is restored in
 * finally because Consts holds it globally.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.fr.report.PaperSize;
import com.fr.report.ReportSettings;
import com.fr.util.Consts;

public class ReportSettingsManagerTest {
	@Test
	public void settingsAreStoredAndReadBack() throws Exception {
		String oldHome = Consts.getEnvHome();
		File home = Files.createTempDirectory("env").toFile();
		Consts.setEnvHome(home.getPath());
		try {
			assertFalse(ReportSettingsManager.isLocaleSetting("127.0.0.1", "demo/model.cpt"));
			assertNull(ReportSettingsManager.adjustSetting("127.0.0.1", "demo/model.cpt"));
			ReportSettings settings = new ReportSettings();
			settings.setOrientation(ReportSettings.LANDSCAPE);
			settings.setPageOrder(1);
			settings.setPaperSize(PaperSize.PAPERSIZE_A3);
			settings.getMargin().setLeft(1.25);
			ReportSettingsManager.adjustXML("127.0.0.1", "demo/model.cpt", settings);
			assertTrue(new File(home, "settings/127.0.0.1_demo_model.cpt.xml").exists());
			ReportSettings read = ReportSettingsManager.adjustSetting("127.0.0.1", "demo/model.cpt");
			assertEquals(ReportSettings.LANDSCAPE, read.getOrientation());
			assertEquals(1, read.getPageOrder());
			assertEquals(PaperSize.PAPERSIZE_A3, read.getPaperSize());
			assertEquals(1.25, read.getMargin().getLeft(), 0);
			// The top margin was never set and still reads back as 0.27.
			assertEquals(0.27, read.getMargin().getTop(), 0);
		} finally {
			Consts.setEnvHome(oldHome);
		}
	}
}
