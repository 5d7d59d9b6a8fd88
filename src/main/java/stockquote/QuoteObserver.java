/*
 * Answers one waiting long-poll request: on its first update it writes the quote as an HTML span,
 * unsubscribes and completes the async request.
 */
package stockquote;

import java.io.IOException;
import java.io.Writer;
import java.util.Observable;
import java.util.Observer;

import javax.servlet.AsyncContext;

public class QuoteObserver implements Observer {
  private AsyncContext ctx;

  public QuoteObserver(AsyncContext ctx) {
    this.ctx = ctx;
  }

  @Override
  public void update(Observable observable, Object arg) {
    StockQuote quote = (StockQuote) observable;
    try {
      ctx.getResponse().setContentType("text/html");
      Writer writer = ctx.getResponse().getWriter();
      writer.write(new StringBuilder("<span>")
          .append("Symbol: ").append(quote.getSymbol())
          .append(", Price ").append(quote.getValue()).append("</span>").toString());
      // Removing itself during notification is allowed because Observable notifies a snapshot of
      // its observers; this makes each request get one answer.
      observable.deleteObserver(this);
      ctx.complete();
    } catch (IOException ex) {
    }
  }
}
