/*
 * Formats a log record as its raw message, without parameter substitution; when a throwable is
 * attached, a newline and its stack trace follow.
 */
package com.elravo.fzmobile.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class StackTraceFormatter extends Formatter {
	@Override public String format(final LogRecord r) {
		final Throwable t = r.getThrown();

		if (null != t) {
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);

			sw.write(r.getMessage());
			sw.write("\n");

			t.printStackTrace(pw);
			// Flushing moves the printed trace into the string writer before it is read.
			pw.flush();

			return sw.toString();
		} else {
			return r.getMessage();
		}
	}
}
