/*
 * Answers the engine's formula requests.
 */
package kd.bos.print.service.provider;

import java.util.List;

import kd.bos.print.core.service.IFormulaService;
import kd.bos.print.service.formula.FormulaParseValue;

/**
 * Evaluates template formulas through the formula parser.
 */
public class FormulaServiceProvider implements IFormulaService {

    @Override
    public String parseExp(List<Object> formulaData) {
        // A new parser each call, since the parser keeps one formula's text, cursor and values in
        // fields.
        return new FormulaParseValue().parseExp(formulaData);
    }
}
