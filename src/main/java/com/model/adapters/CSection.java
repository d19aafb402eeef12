/*
 * A mutable holder that pairs a header value of type H with a footer value of type F, either of
 * which may be null.
 */
package com.model.adapters;

public class CSection<H, F>
{
  // ---------------------------------
  // Fields
  // ---------------------------------
  private H header = null;
  private F footer = null;

  // ---------------------------------
  // Constructor
  // ---------------------------------
  public CSection( H header, F footer )
  {
    this.header = header;
    this.footer = footer;
  }

  public CSection()
  {
    // Starts with both values null, to be filled in later through the setters.
    this( null, null );
  }

  // ---------------------------------
  // Getter/Setters
  // ---------------------------------
  public H getHeader()
  {
    return header;
  }

  public void setHeader( H header )
  {
    this.header = header;
  }

  public F getFooter()
  {
    return footer;
  }

  public void setFooter( F footer )
  {
    this.footer = footer;
  }
}
