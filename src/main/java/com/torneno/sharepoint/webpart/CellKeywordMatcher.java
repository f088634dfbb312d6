/*
 * Matches a cell's HTML in two steps: a keyword regex decides whether this matcher applies, then a
 * case-insensitive content regex and one regex per parameter key pull out values. Slot 0 gets the
 * content pattern's first group and later slots get the parameter values in key order, all passed
 * to a new writer together with the handler.
 */
package com.torneno.sharepoint.webpart;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Presence of keyword triggers text match and write replacing keywords with matched data
 */
public class CellKeywordMatcher implements ReportCellMatcher{

    public static final String LINK_PATTERN = "<a [^>]*>(.*)</a>";

    private String keyWordPattern;
    private String textContentPattern;
    private Pattern[] compiledParameterPatterns;
    private Class writerClass;
    private String handler;

    CellKeywordMatcher(String keyWordPattern, String textContentPattern, Class writerClass, String handler){
        this(keyWordPattern,textContentPattern,writerClass,handler,null);
    }

    CellKeywordMatcher(String keyWordPattern, String textContentPattern, Class writerClass, String handler, String[] parameterKeys){
        this.keyWordPattern = keyWordPattern;
        this.textContentPattern = textContentPattern;
        this.writerClass = writerClass;
        this.handler = handler;
        if (parameterKeys == null) {
            parameterKeys = new String[0];
        }
        compiledParameterPatterns = new Pattern[parameterKeys.length];
        for (int i=0;i<parameterKeys.length;i++){
            // Takes the shortest text after "key=" up to a quote or ampersand; e.g. key "id" on
            // href='v?id=42&x=1' gives "42". The key itself is read as regex syntax.
            compiledParameterPatterns[i] = Pattern.compile(".*"+parameterKeys[i]+"=(.*?)['&\"].*");
        }
    }

    public XmlCellWriter match(String toMatch, ReportCellMatcherContext context){

        String[] groups = new String[compiledParameterPatterns.length+1];

        // The surrounding .* lets the keyword occur anywhere in the cell; no match returns null.
        Pattern keyPattern = Pattern.compile(".*"+keyWordPattern+".*");
        Matcher m = keyPattern.matcher(toMatch);
        if(!m.matches()){
            return null;
        }

        try{
            Pattern textPattern = Pattern.compile(textContentPattern,Pattern.CASE_INSENSITIVE);
            m = textPattern.matcher(toMatch);
            // If matches() fails here, group(1) throws and the catch below returns null.
            m.matches();
            groups[0] = m.group(1);

            //grab all parameter keys from the html
            for (int i=0; i<compiledParameterPatterns.length;i++){
                m = compiledParameterPatterns[i].matcher(toMatch);
                m.matches();
                groups[i+1] = m.group(1);
            }
        }
        catch (Exception e){
            return null;
        }

        try{
            XmlCellWriter writer = (XmlCellWriter) writerClass.newInstance();
            if (writer instanceof PatternWriterDelegate) {
                ((PatternWriterDelegate) writer).initialize(handler, groups, context);
            } else if (writer instanceof PatternWriter) {
                ((PatternWriter) writer).initialize(handler, groups);
            } else {
                // Other writer types throw an Error instead of returning null.
                throw new Error("writer must implement either PatternWriter or PatternWriterDelegate");
            }
            return writer;
        }
        catch (IllegalAccessException e) {
            throw new Error(e);
        }
        catch (InstantiationException e) {
            throw new Error(e);
        }
    }
}
