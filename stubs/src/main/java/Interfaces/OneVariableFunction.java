/*
 * Stand-in for Interfaces.OneVariableFunction of an outside numerical library that no registry
 * serves. Written from the calls in part 004 (lorneVio.quant): a function y = f(x).
 */
package Interfaces;

public interface OneVariableFunction {

    double value(double x);
}
