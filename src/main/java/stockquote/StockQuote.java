/*
 * Symbol and price that observers read from the notifying source.
 */
package stockquote;

public interface StockQuote {

  String getSymbol();
  Double getValue();
}
