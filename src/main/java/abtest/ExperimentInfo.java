/*
 * Wraps one experiment group string, readable directly or through getGroup.
 */
package abtest;

public class ExperimentInfo {
  public String group;

  public ExperimentInfo(String group) {
    this.group = group;
  }

  public String getGroup() {
    return group;
  }
}
