/*
 * Declares an empty public class named SrtParserUtil, with no fields, constructors or methods.
 */
package com.brametix.subtitle.parser;

public class SrtParserUtil {
    
}
