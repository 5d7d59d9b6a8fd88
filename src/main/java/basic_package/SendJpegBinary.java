/*
 * Sends a JPEG file as a download, but only when the request's Accept header mentions image/jpeg;
 * otherwise it replies with 406. The file path is derived from the request URI through the
 * context's real path. The whole file is read into memory and buffered in a ByteArrayOutputStream,
 * so the content length is known before any body bytes are written.
 */
package basic_package;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/SendJpegBinary")
public class SendJpegBinary extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public String getServletInfo() {
		return "SendJpegBinary servlet, Version 1.0, Oct. 2010, by Sample Dev";
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		performTask(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		performTask(req, res);
	}

	public void performTask(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String accept = req.getHeader("accept");

		if (accept == null || accept.toLowerCase().indexOf("image/jpeg") == -1) {
			res.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "Your browser does not accept image/jpeg");
		} else {
			ServletOutputStream sos = res.getOutputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			ServletContext context = getServletContext();
			// Maps the request URI to a file path and swaps the servlet part for the image name.
			// The pattern uses the platform's separator, as getRealPath does.
			String fname = context.getRealPath(req.getRequestURI());
			// Example: a real path ending in /tutorial/SendJpegBinary becomes one ending in
			// /jpegimage.jpg; a path without that segment is left unchanged.
			fname = fname.replace(File.separator + "tutorial" + File.separator + "SendJpegBinary", File.separator + "jpegimage.jpg");

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fname);
			} catch (IOException noSuchFile) {
				// Any failure to open the file reaches the container as a FileNotFoundException
				// thrown out of performTask.
				throw new FileNotFoundException("No such file found");
			}
			File file = new File(fname);
			// The array is sized from the file length, so one read normally fills it; fsize
			// records how many bytes it actually got.
			byte[] bytearray = new byte[(int) file.length()];

			int fsize;
			try {
				fsize = fis.read(bytearray);
			} finally {
				fis.close();
			}
			baos.write(bytearray, 0, fsize);

			// The length is taken from the buffer before writing, so the header matches the bytes
			// sent.
			res.setContentLength(baos.size());
			res.setContentType("image/jpeg");
			res.setHeader("Content-Disposition", "attachment; filename=\"" + "jpegimage.jpg" + "\"");
			baos.writeTo(sos);
			baos.close();
		}
	}
}
