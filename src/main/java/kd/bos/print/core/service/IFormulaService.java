package kd.bos.print.core.service;

import java.util.List;

/**
 * Evaluates a template formula: the list holds the formula's text parts and maps of its fields,
 * each map already carrying its value under "value".
 */
public interface IFormulaService {

    /**
     * The whole formula's result comes back as a single string.
     */
    String parseExp(List<Object> formulaData);
}
