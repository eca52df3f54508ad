/*
 * Declares an empty public class with no fields or methods.
 */
package tech.evrivia.automation.image.tool;

public class ErrorFileTool {
}
