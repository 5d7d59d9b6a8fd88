/*
 * Holds each GET request open until the next quote broadcast, then sends that quote as the
 * response. One scheduled thread, started when the class loads, runs a single shared quote service
 * every five seconds. Each request registers an observer with that service. The observer answers
 * once and removes itself. If the request times out or fails first, the listener removes the
 * observer instead.
 */
package stockquote;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns= {"/longPollingStock"}, asyncSupported = true)
public class LongPollingStockServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;

  static MockStockQuoteService stockQuoteService;
  static ScheduledThreadPoolExecutor worker;

  static {
    stockQuoteService = new MockStockQuoteService();
    worker = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
    // The first broadcast runs at once, then every five seconds, so a request waits for the next
    // tick unless its async timeout ends it sooner.
    worker.scheduleAtFixedRate(stockQuoteService, 0, 5, TimeUnit.SECONDS);
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Keeps the response open after doGet returns; the observer's complete() call finishes it.
    AsyncContext ctx = req.startAsync(req, resp);
    QuoteObserver observer = new QuoteObserver(ctx);
    // A request that times out or fails before the next quote no longer waits for it.
    ctx.addListener(new AsyncListener() {
      public void onComplete(AsyncEvent event) {}
      public void onTimeout(AsyncEvent event) { stockQuoteService.deleteObserver(observer); }
      public void onError(AsyncEvent event) { stockQuoteService.deleteObserver(observer); }
      public void onStartAsync(AsyncEvent event) {}
    });
    stockQuoteService.addObserver(observer);
  }

}
