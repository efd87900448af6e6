/*
 * Declares an empty public class in processing.core with no fields or methods.
 */
package processing.core;

public class TO_DO_LIST {
}
