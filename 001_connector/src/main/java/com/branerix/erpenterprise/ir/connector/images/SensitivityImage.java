package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The sensitivity level of a data file (e.g. "C" or "P") drawn as a PNG image: the text of the level's
 * sensitivity label, framed. The labels are read from the ERP once per connection.
 */
public class SensitivityImage extends AbstractImageDescriptor {

    private static final String METHOD_NAME = "GetSensitivityLabels";

    /**
     * Prefix "1" marks sensitivity images in the file name.
     */
    private static final String FILENAME_PREFIX = "1";

    /** The data file property holding the sensitivity level. */
    private static final String LEVEL_PROPERTY = "SensitivityLevel";

    /** Separates the level from its text in the DLL answer (one level a line). */
    private static final String FIELD_SEPARATOR = ";";

    private final Map<String, SensitivityLabel> sensitivityLabels;
    private final int height;
    private final int width;

    /**
     * @param dataFile The data file whose sensitivity level is drawn
     * @param sensitivityLabels The sensitivity labels of the data file's connection, filled when empty
     * @param height The height of the image in pixels
     * @param width The width of the image in pixels
     */
    public SensitivityImage(Datafile dataFile, Map<String, SensitivityLabel> sensitivityLabels, int height, int width) {
        super(dataFile);
        this.sensitivityLabels = sensitivityLabels;
        this.height = height;
        this.width = width;
        String level = dataFile.getPropertyCache().getProperties().properties.get(LEVEL_PROPERTY);
        // Example: level "C" at height 20 and width 100 gives "1_C_20_100".
        setImageFileName(FILENAME_PREFIX + FILENAME_SEPARATOR + replaceIllegalCharacters(String.valueOf(level))
                + FILENAME_SEPARATOR + height + FILENAME_SEPARATOR + width);
    }

    /**
     * @return the sensitivity labels, one a line: the level, ";" and its text
     */
    @Override
    public String executeDllCall() throws BaanDLLCallException {
        BaanDLLCall call = new BaanDLLCall();
        call.attachConnection(connection);
        call.setDLL(LIBRARY_NAME);
        call.setFunction(METHOD_NAME);
        call.execute();
        return call.getReturnStringValue();
    }

    @Override
    public String getImageURL(String targetFilePath) throws IOException, BaanDLLCallException, IRException {
        String level = getPropertyValue(LEVEL_PROPERTY);
        SensitivityLabel label;
        synchronized (sensitivityLabels) {
            if (sensitivityLabels.isEmpty()) {
                for (String line : executeDllCall().split("\r?\n")) {
                    String[] fields = line.split(FIELD_SEPARATOR, 2);
                    if (fields.length == 2) {
                        sensitivityLabels.put(fields[0].trim(), new SensitivityLabel(fields[1].trim()));
                    }
                }
            }
            label = sensitivityLabels.get(level);
        }
        if (label == null) {
            throw new IRException(IRMessage.UNKNOWN_SENSITIVITY_LEVEL, level);
        }

        String applicationPath = getApplicationPath();
        String filePath = applicationPath + getImageFileName() + IMAGE_FILE_EXTENSION_PNG;
        File fileDir = new File(targetFilePath + PATH_SEPARATOR + applicationPath);
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            throw new IRException(IRMessage.CREATE_FOLDER_EXCEPTION, targetFilePath);
        }
        ImageIO.write(draw(label.getText()), IMAGE_FILE_TYPE_PNG, new File(targetFilePath + PATH_SEPARATOR + filePath));
        return filePath;
    }

    /**
     * Draws the text centred in a frame, as large as fits.
     */
    private BufferedImage draw(String text) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.black);
        g.drawRect(0, 0, width - 1, height - 1);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(1, height * 3 / 5));
        FontMetrics metrics = g.getFontMetrics(font);
        if (metrics.stringWidth(text) > width - 4) {
            font = font.deriveFont(Math.max(1f, font.getSize2D() * (width - 4) / metrics.stringWidth(text)));
            metrics = g.getFontMetrics(font);
        }
        g.setFont(font);
        g.drawString(text, (width - metrics.stringWidth(text)) / 2,
                (height - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();
        return image;
    }
}
