/*
 * Renders one barcode value to an image file through the imported barcode library, choosing a
 * generator from the numeric bar type given at construction. createBarcode dispatches to one
 * builder per family. Each builder loads its library class by name, sets the size from the width
 * and height parameters and sets the value. It then passes every remaining parameter through
 * setParameters, which applies it by reflection to a matching setter or else a public field,
 * before an encoder writes the file. The 1D path also handles font, margin and check-character
 * options and can scale module width and bar height to fit the requested size.
 */
package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.ResultMessage;
import com.java4less.qrcode.ImageEncoder;
import com.java4less.qrcode.QRCode;
import com.java4less.raztec.AztecCode;
import com.java4less.rbarcode.BarCode;
import com.java4less.rbarcode.BarCode2D;
import com.java4less.rbarcode.BarCodeEncoder;
import com.java4less.rdatamatrix.RDataMatrix;

import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Produces barcode images of the requested type.
 */
public class BarcodeImageFactory {

    /**
     * Creates a new instance. Sets the attributes required to create the barcode.
     * 
     */
    public BarcodeImageFactory(int barcodeType, String barCodeValue, Map<String, String> barcodeParameters,
            String targetFileName, String targetFileType) {
        // Stores the arguments as given and keeps the parameter map by reference. Its entries
        // under the exact keys "width" and "height" must hold integers for every image family.
        barType = barcodeType;
        value = barCodeValue;
        parameters = barcodeParameters;
        targetFile = targetFileName;
        fileType = targetFileType;
    }

    /**
     * Bar type that selects the QR code path in createBarcode.
     */
    public static final int QRCODE = 500;
    /**
     * Bar type that selects the Aztec code path in createBarcode.
     */
    public static final int AZTECCODE = 600;

    // General parameters
    private static final String WIDTH_PARAMETER = "width";
    private static final String HEIGHT_PARAMETER = "height";
    private static final String BARTYPE_PARAMETER = "barType";
    private static final String FILETYPE_PARAMETER = "fileType";
    private static final String FONTSIZE_PARAMETER = "fontSize";
    private static final String FONTFAMILY_PARAMETER = "fontFamily";
    private static final String FIT_PARAMETER = "fit";
    private static final String TOPMARGIN_PARAMETER = "topMargin";
    private static final String LEFTMARGIN_PARAMETER = "leftMargin";
    /**
     * Upper-cased so setParameters can skip these keys ignoring case. The builders apply them
     * directly or not at all, and passing them on would make reflection look for setters or fields
     * named after them.
     */
    private static final List<String> GENERAL_PARAMETERS = Arrays.asList(new String[] { WIDTH_PARAMETER.toUpperCase(),
            HEIGHT_PARAMETER.toUpperCase(), BARTYPE_PARAMETER.toUpperCase(), FILETYPE_PARAMETER.toUpperCase(),
            FONTSIZE_PARAMETER.toUpperCase(), FONTFAMILY_PARAMETER.toUpperCase(), FIT_PARAMETER.toUpperCase(),
            TOPMARGIN_PARAMETER.toUpperCase(), LEFTMARGIN_PARAMETER.toUpperCase() });

    /**
     * Compared case-sensitively for the fit option, but case-insensitively when a boolean setter
     * or field is set.
     */
    private static final String TRUE_VALUE = "true";

    private static final String FALSE_VALUE = "false";

    // The class used for generating 1D barcodes.
    private static final String BARCODE_1D_CLASS = "com.java4less.rbarcode.BarCode";
    // The class used for generating PDF417 barcodes.
    private static final String BARCODE_PDF_CLASS = "com.java4less.rbarcode.BarCode2D";

    private static final String BARCODE_QRCODE_CLASS = "com.java4less.qrcode.QRCode";

    private static final String BARCODE_AZTECCODE_CLASS = "com.java4less.raztec.AztecCode";

    private static final String BARCODE_DATAMATRIX_CLASS = "com.java4less.rdatamatrix.RDataMatrix";

    // Logger
    private static Logger logger = Logger.getLogger(BarcodeImageFactory.class);

    // Storage for all input parameters.

    private final int barType;
    private final String value;
    private final Map<String, String> parameters;
    private final String targetFile;
    private final String fileType;

    

    /**
     * Creates the image of the barcode.
     * 
     */
    public void createBarcode() throws IRException {

        // Reflection failures from the builders are logged and turned into IRException. An
        // IRException from a builder passes through unchanged, and so do unchecked exceptions such
        // as NumberFormatException from a bad width or height.
        try {
            switch (barType) {
            // Type 30 goes to the PDF417 builder and type 31 to DataMatrix. Every value not listed
            // here, including 0 to 16, falls to the 1D builder.
            case 30:
                createBarcode2D();
                break;
            case 31:
                createDataMatrix();
                break;
            case QRCODE:
                // Create QRCode
                createQRCode();
                break;

            case AZTECCODE:
                // Create AztecCode
                createAztecCode();
                break;

            default:
                createBarcode1D();
                break;
            }
        } catch (InstantiationException e) {
            // Each branch builds a ResultMessage only to log its description together with the
            // cause. It then throws a fresh IRException with the same message code, so the
            // original exception is kept only in the log.
            ResultMessage resultMessage = new ResultMessage(IRMessage.CANNOT_INSTANTIATE_CLASS);

            logger.error(resultMessage.getDescription(), e);

            throw new IRException(IRMessage.CANNOT_INSTANTIATE_CLASS);
        } catch (IllegalAccessException e) {
            ResultMessage resultMessage = new ResultMessage(IRMessage.ILLEGAL_ACCESS_FOR_CLASS);

            logger.error(resultMessage.getDescription(), e);

            throw new IRException(IRMessage.ILLEGAL_ACCESS_FOR_CLASS);
        } catch (ClassNotFoundException e) {
            ResultMessage resultMessage = new ResultMessage(IRMessage.CLASS_NOT_FOUND);

            logger.error(resultMessage.getDescription(), e);

            throw new IRException(IRMessage.CLASS_NOT_FOUND);
        }

    }

    /**
     * Creates the image of a 1-D barcode.
     * 
     * @throws IRException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws NumberFormatException
     */
    private void createBarcode1D() throws IRException, InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // The class is loaded by name and created through its no-argument constructor. These two
        // steps raise the checked exceptions that createBarcode translates.
        Class<?> barcodeClass = Class.forName(BARCODE_1D_CLASS);
        BarCode barCode = (BarCode) barcodeClass.newInstance();

        // These parameters require some special treatment
        int width = Integer.parseInt(parameters.get(WIDTH_PARAMETER));
        int height = Integer.parseInt(parameters.get(HEIGHT_PARAMETER));

        // Width and height are parsed before anything else, so a missing or non-integer entry
        // stops the build with NumberFormatException. Both values are also passed on to
        // fitBarcode1D.
        barCode.setSize(width, height);
        barCode.barType = barType;
        // The same value is both encoded and used as the printed text.
        barCode.code = value;
        barCode.codeText = value;

        // An unparsable font size is ignored, and the library's default size stays.
        if (parameters.containsKey(FONTSIZE_PARAMETER)) {
            try {
                barCode.textFont = barCode.textFont.deriveFont(Float.parseFloat(parameters.get(FONTSIZE_PARAMETER)));
            } catch (NumberFormatException e) {
                // Just ignore it
            }
        }
        // With a font size of 0 the text colour becomes the background colour, so any drawn text
        // is hidden, and fitBarcode1D reserves no text height.
        if (barCode.textFont.getSize() == 0) {
            barCode.fontColor = barCode.backColor;
        }
        // The font is rebuilt with the style and size already set above, so family and size
        // combine correctly whatever their order in the map.
        if (parameters.containsKey(FONTFAMILY_PARAMETER)) {
            barCode.textFont = new Font(parameters.get(FONTFAMILY_PARAMETER), barCode.textFont.getStyle(),
                    barCode.textFont.getSize());
        }
        // Margins are in centimetres. Unlike the font size, a bad number here throws
        // NumberFormatException out of the method. They must be set before fitting, which
        // subtracts them from the available area.
        if (parameters.containsKey(TOPMARGIN_PARAMETER)) {
            barCode.topMarginCM = Double.parseDouble(parameters.get(TOPMARGIN_PARAMETER));
        }
        if (parameters.containsKey(LEFTMARGIN_PARAMETER)) {
            barCode.leftMarginCM = Double.parseDouble(parameters.get(LEFTMARGIN_PARAMETER));
        }

        // Runs after the direct settings, so a non-general key that reaches the same setter or
        // field overrides them. It must run before the fitting step, which reads checkCharacter.
        setParameters(barCode, barcodeClass);

        // Some barcodes in this class have by default a check character that can be switched on/off.
        if ((barType == 0 || barType == 1 || barType == 2)
                && !parameters.containsKey("checkCharacter")) {
            // For types 0, 1 and 2 the check character is switched off unless the map has a
            // checkCharacter entry, which setParameters has already applied.
            barCode.checkCharacter = false;
        }

        // Do we need to fit the barcode in the given width and height?
        if (TRUE_VALUE.equals(parameters.get(FIT_PARAMETER))) {
            // Fitting runs last because it reads code, checkCharacter, the margins, the font size
            // and the resolution. It leaves X and H alone when the caller supplied them.
            fitBarcode1D(barCode, width, height);
        }

        // The encoder writes the file in its constructor and reports success through its result
        // flag. A false flag becomes an IRException naming the target file.
        BarCodeEncoder encoder = new BarCodeEncoder(barCode, fileType, targetFile);

        if (!encoder.result) {
            throw new IRException(IRMessage.CANNOT_CREATE_BARCODE_FILE, targetFile);
        }
    }

    /**
     * Attempt to "fit" the barcode in the given size
     * 
     * @param barCode
     *            The barcode
     * @param width
     *            The width within which the barcode should fit.
     * @param height
     *            The height within which the barcode should fit.
     */
    private void fitBarcode1D(BarCode barCode, int width, int height) {
        // Derives a width in modules, xModules, and a second count, yModules, from the bar type
        // and the value. The module width X and bar height H are then computed from the area left
        // after margins and text.
        int xModules = 0;
        double yModules = 0;
        switch (barType) {
        case 0:
        case 1:

            // Start/stop characters
            xModules = 25;
            yModules = 25;
            // Types 0 and 1 start at 25 and add 13 for each character in this set and 26 for any
            // other. For example, "AB" gives 25 + 13 + 13 = 51, or 64 with a check character, for
            // both counts.
            final String CHARACTERS_39 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. ";
            for (int i = 0; i < barCode.code.length(); i++) {
                if (CHARACTERS_39.contains(barCode.code.subSequence(i, i + 1))) {
                    xModules = xModules + 13;
                    yModules = yModules + 13;
                } else {
                    xModules = xModules + 26;
                    yModules = yModules + 26;
                }
            }

            // Do we have a check character?
            if (barCode.checkCharacter) {
                xModules = xModules + 13;
                yModules = yModules + 13;
            }
            break;

        case 2:
            // Type 2 adds 7 x-modules and 3.5 y-modules per character. An odd length is padded by
            // one, and two are added for a check character only when the length is even. "123"
            // gives x = 8 + 7 * 4 = 36 and y = 7 + 3.5 * 4 = 21.
            xModules = 8;
            yModules = 7;
            if (barCode.code.length() % 2 == 0) {
                if (barCode.checkCharacter) {
                    xModules = xModules + 7 * (barCode.code.length() + 2);
                    yModules = yModules + 3.5 * (barCode.code.length() + 2);
                } else {
                    xModules = xModules + 7 * barCode.code.length();
                    yModules = yModules + 3.5 * barCode.code.length();
                }
            } else {
                xModules = xModules + 7 * (barCode.code.length() + 1);
                yModules = yModules + 3.5 * (barCode.code.length() + 1);
            }
            break;

        case 3:
            // Type 3 adds 8 x-modules for characters in the set, 7 for any other, and 7 y-modules
            // per character. A check character adds 16 and 7. Without one, a value longer than 10
            // still adds 7 to yModules.
            xModules = 15;
            yModules = 21;
            final String CHARACTERS_CODE11 = "12345678";
            for (int i = 0; i < barCode.code.length(); i++) {
                if (CHARACTERS_CODE11.contains(barCode.code.subSequence(i, i + 1))) {
                    xModules = xModules + 8;
                } else {
                    xModules = xModules + 7;
                }
                yModules = yModules + 7;
            }
            if (barCode.checkCharacter) {
                if (value.length() > 10) {
                    xModules = xModules + 16;
                } else {
                    xModules = xModules + 16;
                }
                yModules = yModules + 7;
            } else {
                if (value.length() > 10) {
                    yModules = yModules + 7;
                }
            }
            break;

        case 4:
            // Type 4 adds 10 or 11 x-modules per character depending on the set, 10 y-modules per
            // character, and 10 of each for a check character. "12A" gives x = 21 + 10 + 10 + 11 =
            // 52 and y = 20 + 30 = 50.
            xModules = 21;
            yModules = 20;
            final String CHARACTERS_CODABAR = "0123456789-$";
            for (int i = 0; i < barCode.code.length(); i++) {
                if (CHARACTERS_CODABAR.contains(barCode.code.subSequence(i, i + 1))) {
                    xModules = xModules + 10;
                } else {
                    xModules = xModules + 11;
                }
                yModules = yModules + 10;
            }
            if (barCode.checkCharacter) {
                xModules = xModules + 10;
                yModules = yModules + 10;
            }
            break;

        case 6:
            // Types 6, 10, 11 and 12 use fixed counts that do not depend on the value. For types 6
            // and 12 only yModules changes, depending on the check character.
            xModules = 95;
            if (barCode.checkCharacter) {
                yModules = 102;
            } else {
                yModules = 95;
            }
            break;

        case 9:
        case 14:
            // Types 9 and 14 add 9 and 10 for each character in the set and 18 and 20 for any
            // other. A check character adds 18 to x and 10 to y.
            xModules = 19;
            yModules = 19;
            final String CHARACTERS_93 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-.$/+% ";
            for (int i = 0; i < barCode.code.length(); i++) {
                if (CHARACTERS_93.contains(barCode.code.subSequence(i, i + 1))) {
                    xModules = xModules + 9;
                    yModules = yModules + 10;
                } else {
                    xModules = xModules + 18;
                    yModules = yModules + 20;
                }
            }
            if (barCode.checkCharacter) {
                xModules = xModules + 18;
                yModules = yModules + 10;
            }
            break;

        case 10:
            xModules = 95;
            yModules = 102;
            break;

        case 11:
            xModules = 67;
            yModules = 67;
            break;

        case 12:
            xModules = 51;
            if (barCode.checkCharacter) {
                yModules = 102;
            } else {
                yModules = 95;
            }
            break;

        case 13:
        case 16:
            // Count the symbol characters, switching between character sets B and C
            int barCodeCharacters = 0;
            // Starts in set B. Each pass takes the run of leading digits, rounded down to an even
            // count. A run of 4 or more is consumed in set C at two digits per symbol; otherwise
            // one character is consumed in set B. Each change of set costs one extra symbol. For
            // "AB123456", A and B count 2, and the six digits add 1 switch + 3 = 6.
            char charSet = 'B';
            String text = value;
            while (text.length() > 0) {
                int numDigits = 0;
                for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
                    numDigits = numDigits + 1;
                }
                // An odd run leaves its last digit for the next pass, which takes it alone in set
                // B. "12345" gives switch 1 + 2 pairs + switch back 1 + 1 = 5 symbols.
                if (numDigits % 2 == 1) {
                    numDigits = numDigits - 1;
                }
                if (numDigits < 4) {
                    if (charSet != 'B') {
                        charSet = 'B';
                        barCodeCharacters = barCodeCharacters + 1;
                    }
                    text = text.substring(1);
                    barCodeCharacters = barCodeCharacters + 1;
                } else {
                    if (charSet != 'C') {
                        charSet = 'C';
                        barCodeCharacters = barCodeCharacters + 1;
                    }
                    text = text.substring(numDigits);
                    barCodeCharacters = barCodeCharacters + numDigits / 2;
                }
            }
            // Counts 11 modules per symbol plus fixed 11 and 13, while y grows by 5.5 per input
            // character. "AB123456" gives x = 11 + 66 + 13 = 90 and y = 8 * 5.5 + 35 = 79.
            xModules = 11 + barCodeCharacters * 11 + 13;
            yModules = value.length() * 5.5 + 35;
            if (barCode.checkCharacter) {
                xModules = xModules + 11;
                yModules = yModules + 5.5;
            }
            break;

        case 15:
            // POSTNET has no module counts to fit to, so its defaults stay as they are
            return;

        default:
            // Don't know how to fit this barcode, leave defaults as they are
            return;
        }

        // Pixel sizes are divided by the resolution to get centimetres, then both margins are
        // subtracted; the height also loses 1.5 times the font size for text. With width 400,
        // resolution 40 and left margin 0.5, the width is 10 - 1 = 9 cm, so 90 modules give X =
        // 0.1.
        double desiredWidthCM = ((double) width / barCode.resolution - barCode.leftMarginCM * 2);
        double textHeightCM = 1.5 * barCode.textFont.getSize() / barCode.resolution;

        double desiredHeightCM = ((double) height / barCode.resolution - barCode.topMarginCM * 2 - textHeightCM);

        // An explicit X or H entry, matched by exact key, is kept. H is derived from X, so a
        // caller-supplied X also shapes the fitted H. Continuing the example, height 200 with top
        // margin 0.5 and font size 0 leaves 4 cm, so H = 4 / (0.1 * 79), about 0.51.
        if (!parameters.containsKey("X")) {
            barCode.X = desiredWidthCM / xModules;
        }
        if (!parameters.containsKey("H")) {
            barCode.H = desiredHeightCM / (barCode.X * yModules);
        }
    }

    /**
     * Creates the image of a PDF417 barcode.
     * 
     * @throws InstantiationException
     * @throws IRException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    private void createBarcode2D() throws InstantiationException, IllegalAccessException, IRException,
            ClassNotFoundException {
        // Follows the same sequence as the other 2D builders: load by name, size, value,
        // reflective parameters, encoder. No font, margin or fit handling is applied, and the bar
        // type itself is passed to the library object.
        Class<?> barcodeClass = Class.forName(BARCODE_PDF_CLASS);
        BarCode2D bc2d = (BarCode2D) barcodeClass.newInstance();

        bc2d.setSize(Integer.parseInt(parameters.get(WIDTH_PARAMETER)), Integer.parseInt(parameters.get(HEIGHT_PARAMETER)));
        bc2d.barType = barType;
        bc2d.code = value;

        setParameters(bc2d, barcodeClass);

        BarCodeEncoder encoder = new BarCodeEncoder(bc2d, fileType, targetFile);

        if (!encoder.result) {
            throw new IRException(IRMessage.CANNOT_CREATE_BARCODE_FILE, targetFile);
        }
    }

    /**
     * Creates the image of a QR code.
     * 
     * @throws InstantiationException
     * @throws IRException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    private void createQRCode() throws InstantiationException, IllegalAccessException, IRException,
            ClassNotFoundException {
        Class<?> barcodeClass = Class.forName(BARCODE_QRCODE_CLASS);
        QRCode qrCode = (QRCode) barcodeClass.newInstance();

        qrCode.setSize(Integer.parseInt(parameters.get(WIDTH_PARAMETER)), Integer.parseInt(parameters.get(HEIGHT_PARAMETER)));
        // The value is set through setCode, and the encoder comes from the QR package; its result
        // flag is checked the same way.
        qrCode.setCode(value);

        setParameters(qrCode, barcodeClass);

        ImageEncoder encoder = new ImageEncoder(qrCode, fileType, targetFile);

        if (!encoder.result) {
            throw new IRException(IRMessage.CANNOT_CREATE_BARCODE_FILE, targetFile);
        }
    }

    /**
     * Creates the image of a Aztec code.
     * 
     * @throws IRException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws NumberFormatException
     */
    private void createAztecCode() throws IRException, InstantiationException, IllegalAccessException,
            ClassNotFoundException {

        Class<?> barcodeClass = Class.forName(BARCODE_AZTECCODE_CLASS);
        AztecCode azCode = (AztecCode) barcodeClass.newInstance();

        // These parameters require some special treatment
        azCode.setSize(Integer.parseInt(parameters.get(WIDTH_PARAMETER)), Integer.parseInt(parameters.get(HEIGHT_PARAMETER)));
        azCode.setCode(value);

        setParameters(azCode, barcodeClass);

        // Aztec and DataMatrix use the library's shared encoder class. It is referenced by full
        // name because the simple name ImageEncoder is already imported from the QR package.
        com.java4less.encoder.ImageEncoder encoder = new com.java4less.encoder.ImageEncoder(azCode, fileType, targetFile);
        if (!encoder.result) {
            throw new IRException(IRMessage.CANNOT_CREATE_BARCODE_FILE, targetFile);
        }
    }

    /**
     * Creates the image of a DataMatrix code.
     * 
     * @throws IRException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws NumberFormatException
     */
    private void createDataMatrix() throws IRException, InstantiationException, IllegalAccessException,
            ClassNotFoundException {

        Class<?> barcodeClass = Class.forName(BARCODE_DATAMATRIX_CLASS);
        RDataMatrix dmCode = (RDataMatrix) barcodeClass.newInstance();

        // These parameters require some special treatment
        dmCode.setSize(Integer.parseInt(parameters.get(WIDTH_PARAMETER)), Integer.parseInt(parameters.get(HEIGHT_PARAMETER)));
        // DataMatrix takes its value through a public field rather than a setter.
        dmCode.code = value;

        setParameters(dmCode, barcodeClass);

        com.java4less.encoder.ImageEncoder encoder = new com.java4less.encoder.ImageEncoder(dmCode, fileType, targetFile);
        if (!encoder.result) {
            throw new IRException(IRMessage.CANNOT_CREATE_BARCODE_FILE, targetFile);
        }

    }

    // All barcode classes use the same parameters to describe the barcode
    // properties.
    // Invoke them in a similar way
    private void setParameters(Object barcode, Class<?> barcodeClass) throws IRException {
        // Each non-general entry is first tried as a one-argument setter. Only if none is found,
        // or its argument type is unsupported, is it tried as a public field. A key that matches
        // neither ends in IRException from setField. When two keys hit the same property, the
        // map's iteration order decides which one wins.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Skip the general parameters, they have been processed already
            if (!GENERAL_PARAMETERS.contains(entry.getKey().toUpperCase())) {
                if (!setMethod(barcodeClass, barcode, entry.getKey(), entry.getValue())) {
                    setField(barcodeClass, barcode, entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private boolean setMethod(Class<?> barcodeClass, Object barcode, String parName, String parValue) throws IRException {

        boolean methodFound = false;

        try {
            // The key is prefixed with "set" and matched ignoring case, so "x" and "X" both reach
            // setX.
            String methodName = "set" + parName;
            Method mt = searchForMethod(barcodeClass, methodName);

            if (null != mt) {
                // Only int, String, byte, boolean and double arguments are handled. A byte is
                // parsed as an int and narrowed, so 300 becomes 44. A boolean is true only for
                // "true" in any case.
                Class<?> clType = mt.getParameterTypes()[0];
                if (clType == int.class) {
                    mt.invoke(barcode, Integer.parseInt(parValue));
                    methodFound = true;
                } else if (clType == String.class) {
                    mt.invoke(barcode, parValue);
                    methodFound = true;
                } else if (clType == byte.class) {
                    mt.invoke(barcode, (byte) Integer.parseInt(parValue));
                    methodFound = true;
                } else if (clType == boolean.class) {
                    mt.invoke(barcode, parValue.equalsIgnoreCase(TRUE_VALUE));
                    methodFound = true;
                } else if (clType == double.class) {
                    mt.invoke(barcode, Double.parseDouble(parValue));
                    methodFound = true;
                }
            }
            // A false result sends the caller on to setField. Any parse or invocation failure is
            // rethrown as IRException naming the parameter and the barcode's toString.
            return methodFound;
        } catch (Exception e) {
            throw new IRException(IRMessage.CANNOT_INVOKE_METHOD, parName, barcode.toString());
        }
    }

    private Method searchForMethod(Class<?> barcodeClass, String name) {
        Method method = null;
        // getMethods includes inherited public methods in no defined order. If several
        // one-argument methods share the name ignoring case, which one is chosen is not fixed.
        Method[] methods = barcodeClass.getMethods();
        Class<?>[] types;
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equalsIgnoreCase(name)) {
                // Reflection is satisfied only with one parameter...
                types = methods[i].getParameterTypes();
                if (types.length == 1) {
                    method = methods[i];
                    break;
                }
            }
        }
        return method;
    }

    // Sets a public field of the barcode object, matched by name ignoring case.
    private static boolean setField(Class<?> barcodeClass, Object barcode, String parName, String parValue)
            throws IRException {

        boolean fieldFound = false;

        try {

            // When no public field matches, fld is null, and the NullPointerException from getType
            // is caught below. An unknown parameter therefore surfaces as IRException with
            // CANNOT_SET_FIELD.
            Field fld = searchForField(barcodeClass, parName);

            Class<?> flType = fld.getType();

            // Uses the same conversions as setMethod. A field of any other type is left unchanged
            // and false is returned, which setParameters ignores.
            if (flType == int.class) {
                fld.setInt(barcode, Integer.parseInt(parValue));
                fieldFound = true;
            } else if (flType == String.class) {
                fld.set(barcode, parValue);
                fieldFound = true;
            } else if (flType == byte.class) {
                fld.setByte(barcode, (byte) Integer.parseInt(parValue));
                fieldFound = true;
            } else if (flType == boolean.class) {
                fld.setBoolean(barcode, parValue.equalsIgnoreCase(TRUE_VALUE));
                fieldFound = true;
            } else if (flType == double.class) {
                fld.setDouble(barcode, Double.parseDouble(parValue));
                fieldFound = true;
            }
            return fieldFound;
        } catch (Exception e) {
            throw new IRException(IRMessage.CANNOT_SET_FIELD, parName, barcode.toString());
        }
    }

    private static Field searchForField(Class<?> barcodeClass, String name) {
        Field field = null;
        // getFields covers public fields, inherited ones included. The first field whose name
        // matches ignoring case is used.
        Field[] fields = barcodeClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                field = fields[i];
                break;
            }
        }
        return field;
    }
}
