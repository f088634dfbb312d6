/*
 * Matches a whole cell against one regex, filling the context path into the pattern before
 * compiling, and hands the captured groups and the handler to a newly created writer. The compiled
 * pattern is cached and rebuilt only when the context path differs from the previous call's.
 */
package com.torneno.sharepoint.webpart;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CellPatternMatcher implements ReportCellMatcher {

  public String pattern;
  private Class writerClass;
  private Object handler;
  private int[] groupOrder;
  private ReportCellMatcherContext lastContext = null;
  private Pattern compiledPattern = null;

  public void setHandler(Object handler){
    this.handler = handler;
  }

  CellPatternMatcher(String pattern, Class writerClass, Object handler){
    this(pattern,writerClass,handler,null);
  }

  CellPatternMatcher(String pattern, Class writerClass, Object handler, int[] groupOrder){
    this.pattern = pattern;
    this.writerClass = writerClass;
    this.handler = handler;
    this.groupOrder = groupOrder;
  }

  /**
   * Compiles "this.pattern" or recompiles if the Appian Path information has changed
   */
  private Pattern getPattern(ReportCellMatcherContext context) {
    // A null lastContext forces the first compile; after that, only a change of path recompiles.
    if (lastContext == null || !lastContext.appianPath.equals(context.appianPath)) {
      String patternText = pattern.replaceAll("%APPIAN_PATH%", context.appianPath);
      compiledPattern = Pattern.compile(patternText);
    }
    lastContext = context;
    return compiledPattern;
  }

  public XmlCellWriter match(String toMatch, ReportCellMatcherContext context) {
    Pattern p = getPattern(context);
    Matcher m = p.matcher(toMatch);
    if (!m.matches()) {
      return null;
    }

    String[] groups = null;
    try {
      // The array size is the pattern's group count; with groupOrder, slot i takes group
      // groupOrder[i], e.g. {2,1} swaps two captures. A groupOrder shorter than the count, or
      // holding an index past it, throws and yields null.
      groups = new String[m.groupCount()];
      for (int i = 0; i < groups.length; i++) {
        if (groupOrder != null) {
          groups[i] = m.group(groupOrder[i]);
        } else {
          groups[i] = m.group(i + 1);
        }
      }
    } catch (Exception e) {
      return null;
    }

    // Delegate writers also receive the context so they can run nested matchers.
    try {
      XmlCellWriter writer = (XmlCellWriter) writerClass.newInstance();
      if (writer instanceof PatternWriterDelegate) {
        ((PatternWriterDelegate) writer).initialize(handler, groups, context);
      } else if (writer instanceof PatternWriter) {
        ((PatternWriter) writer).initialize(handler, groups);
      } else {
        throw new Error("writer must implement either PatternWriter or PatternWriterDelegate");
      }
      return writer;
    } catch (IllegalAccessException e) {
      throw new Error(e);
    } catch (InstantiationException e) {
      throw new Error(e);
    }
  }
}
