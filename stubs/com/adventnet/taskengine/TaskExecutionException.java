// Stand-in for the product framework's TaskExecutionException, written for this module.
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {
}
