/*
 * Base unit of work for TaskRunner; execute does nothing unless overridden.
 */
package com.nornedex.comics.task;

public class TaskAction {

  public void execute(){}

}
