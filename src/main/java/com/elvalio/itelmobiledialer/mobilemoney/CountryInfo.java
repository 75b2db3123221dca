/*
 * An immutable value: all three fields are final, set once in the constructor and only read
 * through the getters.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * One country of the COUNTRIES reply: server id, dialling code and name.
 */
class CountryInfo
{
  private final int id;
  private final int code;
  private final String name;

  CountryInfo(int id, int code, String name)
  {
    this.id = id;
    this.code = code;
    this.name = name;
  }

  public int getId()
  {
    return id;
  }

  public int getCode()
  {
    return code;
  }

  public String getName()
  {
    return name;
  }
}
