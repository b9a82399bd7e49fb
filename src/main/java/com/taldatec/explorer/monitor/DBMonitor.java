package com.taldatec.explorer.monitor;

import java.util.Set;

/**
 * This class holds the name, the XML configuration and the
 * consolidations of a monitor.
 */
public class DBMonitor {
  /**
   * setId is private, so only this class or reflective access can assign the id. Until then it is
   * null.
   */
  private Long id;
  private String name;
  private String configXML;
  /**
   * Raw Set: the element type of the consolidations is not fixed by this class.
   */
  private Set consolidations;


  /**
   * Returns the id.
   *
   * @return Long
   */
  public Long getId() {
    return id;
  }

  /**
   * Sets the id.
   *
   * @param id The id to set
   */
  private void setId(Long id) {
    this.id = id;
  }

  /**
   * Sets the xml representation of a monitor.
   *
   * @param configXML The configXML to set
   */
  public void setConfigXML(String configXML) {
    this.configXML = configXML;
  }

  /**
   * Sets the consolidations.
   *
   * @param consolidations The consolidations to set
   */
  public void setConsolidations(Set consolidations) {
    this.consolidations = consolidations;
  }

  /**
   * Sets the name.
   *
   * @param name The name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the xml representation of a monitor.
   *
   * @return String
   */
  public String getConfigXML() {
    return configXML;
  }

  /**
   * Returns the consolidations.
   *
   * @return Set
   */
  public Set getConsolidations() {
    return consolidations;
  }

  /**
   * Returns the name.
   *
   * @return String
   */
  public String getName() {
    return name;
  }

}
