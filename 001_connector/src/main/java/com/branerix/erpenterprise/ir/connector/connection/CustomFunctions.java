package com.branerix.erpenterprise.ir.connector.connection;

import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.Label;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up texts, messages, label variants and currency formats in the ERP back-end, through the
 * connection of a data file.
 */
public class CustomFunctions extends AbstractCustomFunctions {

    /** Name of the DLL holding the look-up functions. */
    private static final String LIBRARY_NAME = "ottrpidllcustom";

    /** Separates the fields of a label variant: language, gender, height, length and text. */
    private static final String FIELD_SEPARATOR = ";";

    /** Joins language and gender into the name of a label variant, e.g. "de-de_f". */
    private static final String NAME_SEPARATOR = "_";

    public CustomFunctions(Datafile dataFile) {
        super(dataFile);
    }

    /**
     * @param textNumber the number of the text
     * @return the text
     */
    public String getText(int textNumber) throws BaanDLLCallException {
        Parameter textParameter = new Parameter("textNumber", "in");
        textParameter.setType("i8");
        textParameter.setValue(Long.valueOf(textNumber).longValue());
        return execute("GetText", textParameter);
    }

    /**
     * @param messageCode the code of the message
     * @return the message description
     */
    public String getMessage(String messageCode) throws BaanDLLCallException {
        return execute("GetMessage", stringParameter("messageCode", messageCode));
    }

    /**
     * @param formatCode the code of the format
     * @param currencyCode the code of the currency
     * @return the format string
     */
    public String getCurrencyFormat(String formatCode, String currencyCode) throws BaanDLLCallException {
        return execute("GetCurrencyFormat", stringParameter("formatCode", formatCode),
                stringParameter("currencyCode", currencyCode));
    }

    /**
     * The DLL answers one variant a line: language, gender, height, length and text, separated by ";".
     * A variant is named by its language and gender.
     *
     * @param labelCode the code of the label
     * @return the variants of the label
     */
    public Label[] getLabelVariants(String labelCode) throws BaanDLLCallException {
        List<Label> variants = new ArrayList<Label>();
        for (String line : execute("GetLabelVariants", stringParameter("labelCode", labelCode)).split("\r?\n")) {
            String[] fields = line.split(FIELD_SEPARATOR, 5);
            if (fields.length == 5) {
                Label variant = new Label();
                variant.setName(fields[0] + NAME_SEPARATOR + fields[1]);
                variant.setHeight(Integer.valueOf(fields[2].trim()));
                variant.setLength(Integer.valueOf(fields[3].trim()));
                variant.setValue(fields[4]);
                variants.add(variant);
            }
        }
        return variants.toArray(new Label[variants.size()]);
    }

    private static Parameter stringParameter(String name, String value) {
        Parameter parameter = new Parameter(name, "in");
        parameter.setType("string");
        parameter.setValue(value);
        return parameter;
    }

    private String execute(String function, Parameter... parameters) throws BaanDLLCallException {
        BaanDLLCall call = new BaanDLLCall();
        call.attachConnection(connection);
        call.setDLL(LIBRARY_NAME);
        call.setFunction(function);
        call.setParameters(parameters);
        call.execute();
        return call.getReturnStringValue();
    }
}
