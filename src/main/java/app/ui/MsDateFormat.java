/*
 * Formats and parses dates in the /Date(milliseconds)/ text form. Parsing takes the number between
 * the parentheses as epoch milliseconds and drops any trailing offset.
 */
package app.ui;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsDateFormat extends DateFormat {

	    /**
	     * Example: splitting a+b+ on + gives a, b and an empty last part; a string without the
	     * delimiter gives a one-element list.
	     */
	    public static List<String> split(String s, String delimiter) {
	        List<String> parts = new ArrayList<String>();
	        int nextIndex = s.indexOf(delimiter);
	        while (nextIndex != -1) {
	            parts.add(s.substring(0, nextIndex));
	            s = s.substring(nextIndex + delimiter.length());
	            nextIndex = s.indexOf(delimiter);
	        }
	        parts.add(s);
	        return parts;
	    }

	    @Override
	    public Object clone() {
	        return new MsDateFormat();
	    }
	
	    @Override
	    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
	        long msDate = date.getTime();
	        return new StringBuffer("/Date(" + msDate + ")/");
	    }
	
	    @Override
	    public Date parse(String source, ParsePosition pos) {
	        String onlyms = source.substring(source.indexOf("(") + 1, source.indexOf(")"));
	        if (onlyms.contains("+")) {
	            List<String> msParse = split(onlyms, "+");
	            onlyms = msParse.get(0);
	        } else if (onlyms.contains("-")) {
	            // The sign is skipped before splitting, so a negative value keeps it: -1234-0100
	            // becomes -1234, and 1234+0100 becomes 1234. The offset is discarded, not applied.
	            List<String> msParse = split(onlyms.substring(1), "-");
	            onlyms = onlyms.substring(0, 1) + msParse.get(0);
	        }
	        Date parsedDate = new Date(Long.parseLong(onlyms));
	        // Callers see the position as the last character of source, wherever the closing
	        // parenthesis was.
	        pos.setIndex(source.length() - 1);
	        return parsedDate;
	    }


}
