/*
 * Counts the requests in progress on this single servlet instance. service raises the count before
 * dispatching and lowers it in a finally block, logging the count each time. Every GET or POST
 * sleeps for 10 seconds and writes nothing, so overlapping requests show the count rising and
 * falling in the log.
 */
package concurrency;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet("/SimpleThreadTest")
public class SimpleThreadTest extends HttpServlet{

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleThreadTest.class);	
	/**
	 * Read and written only inside methods synchronized on this, so concurrent requests cannot
	 * lose updates.
	 */
	private int serviceCounter=0;

	protected synchronized void enteringServiceMethod() {
		serviceCounter++;
		// numServices also locks this, which the current thread already holds, so the call does
		// not block.
		LOGGER.info(String.format("スレッド参加: %tc: 参加スレッド数：%d ",Calendar.getInstance(),numServices()));
	}
	protected synchronized void leavingServiceMethod() {
		serviceCounter--;
		LOGGER.info(String.format("スレッド離脱: %tc: 参加スレッド数：%d ",Calendar.getInstance(),numServices()));
	}
	protected synchronized int numServices() {
		return serviceCounter;
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		enteringServiceMethod();
		try{
			super.service(req, res);
		}finally {
			// Running this in finally keeps the count correct even when super.service throws.
			leavingServiceMethod();
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) {
		performTask(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) {
		performTask(req, res);
	}
	private void performTask(HttpServletRequest req, HttpServletResponse res) {
		try {
			// An interrupt only ends the wait early; the response is left empty either way.
			Thread.sleep(10000); // 10 秒まつ
		} catch(InterruptedException e){
		}
	}

}
