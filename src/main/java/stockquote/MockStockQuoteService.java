/*
 * Fake quote source; each scheduled run notifies every registered observer.
 */
package stockquote;

import java.util.Observable;
import java.util.Random;

public class MockStockQuoteService extends Observable implements StockQuote, Runnable {

  @Override
  public void run() {
    // Without this, notifyObservers sends nothing; the flag is cleared again after notifying.
    setChanged();
    notifyObservers();
  }

  @Override
  public String getSymbol() {
    return "GOOG";
  }

  @Override
  public Double getValue() {
    // A new Random on each call gives a fresh value in [0, 1).
    Random r = new Random();
    return Math.abs(r.nextDouble());
  }

}
