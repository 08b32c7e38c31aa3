/*
 * Describes the bit layout of packed history records in four formats, numbered 0 to 3. Each
 * sORDER_ array lists pairs of a field id and that field's width in bits, in the order the fields
 * follow one another. Field ids carry a format marker in their high bits (none for the full
 * record, 0x1000, 0x2000 or 0x4000 for the others) plus one flag bit per field, so ids from
 * different layouts never collide. Every layout opens with a 2-bit format field, wide enough for
 * the four format numbers.
 */
package de.jallefen.net.mina.codec.decoder.binary;

public abstract class HistoryConstants {

  /**
   * Each flag takes its own bit of one byte, so several can be OR-ed together and tested with a
   * mask.
   */
  public static final int sEXT_IO = 0x01;
  public static final int sEXT_GSM = 0x02;
  public static final int sEXT_SYSTEM = 0x04;
  public static final int sEXT_ALARM = 0x08;
  public static final int sEXT_ANALOG = 0x10;
  public static final int sEXT_USER = 0x20;
  public static final int sEXT_GEOFENCE = 0x40;
  public static final int sEXT_TRIP = 0x80;

  /**
   * These four numbers are exactly the values the 2-bit format field at the start of each layout
   * can hold.
   */
  public static final int sFMT_FULLRECORD = 0;
  public static final int sFMT_MOTORWAY = 1;
  public static final int sFMT_CITY = 2;
  public static final int sFMT_STANDING = 3;

  /**
   * Full-record ids use bits 0x01 to 0x800 and carry no marker bit, which keeps them apart from
   * the marked ids of the other formats.
   */
  public static final int sFIELD_FULL_FORMAT = 0x01;
  public static final int sFIELD_FULL_SATCOUNT = 0x02;
  public static final int sFIELD_FULL_SATFIX = 0x04;
  public static final int sFIELD_FULL_EXT = 0x08;
  public static final int sFIELD_FULL_SPEED = 0x10;
  public static final int sFIELD_FULL_SIGNX = 0x20;
  public static final int sFIELD_FULL_SIGNY = 0x40;
  public static final int sFIELD_FULL_SIGNZ = 0x80;
  public static final int sFIELD_FULL_TIMEABS = 0x100;
  public static final int sFIELD_FULL_POSXABS = 0x200;
  public static final int sFIELD_FULL_POSYABS = 0x400;
  public static final int sFIELD_FULL_POSZABS = 0x800;

  public static final int sFIELD_MWAY_FORMAT = 0x1001;
  public static final int sFIELD_MWAY_SATCOUNT = 0x1002;
  public static final int sFIELD_MWAY_SATFIX = 0x1004;
  public static final int sFIELD_MWAY_EXT = 0x1008;
  public static final int sFIELD_MWAY_SPEED = 0x1010;
  public static final int sFIELD_MWAY_TIMEDIF = 0x1020;
  public static final int sFIELD_MWAY_POSXDIF = 0x1040;
  public static final int sFIELD_MWAY_POSYDIF = 0x1080;
  public static final int sFIELD_MWAY_POSZDIF = 0x1100;

  public static final int sFIELD_CITY_FORMAT = 0x2001;
  public static final int sFIELD_CITY_SATCOUNT = 0x2002;
  public static final int sFIELD_CITY_SATFIX = 0x2004;
  public static final int sFIELD_CITY_EXT = 0x2008;
  public static final int sFIELD_CITY_SPEED = 0x2010;
  public static final int sFIELD_CITY_TIMEDIF = 0x2020;
  public static final int sFIELD_CITY_POSXDIF = 0x2040;
  public static final int sFIELD_CITY_POSYDIF = 0x2080;
  public static final int sFIELD_CITY_POSZDIF = 0x2100;

  public static final int sFIELD_STAND_FORMAT = 0x4001;
  public static final int sFIELD_STAND_SATCOUNT = 0x4002;
  public static final int sFIELD_STAND_SATFIX = 0x4004;
  public static final int sFIELD_STAND_EXT = 0x4008;
  public static final int sFIELD_STAND_SPEED = 0x4010;
  public static final int sFIELD_STAND_TIMEDIF = 0x4020;
  public static final int sFIELD_STAND_POSXDIF = 0x4040;
  public static final int sFIELD_STAND_POSYDIF = 0x4080;
  public static final int sFIELD_STAND_POSZDIF = 0x4100;

  /**
   * Widths total 120 bits, or 15 bytes: 18 header bits, a 30-bit absolute time and three 24-bit
   * absolute positions.
   */
  public static final int sORDER_FULLRECORD[] =
  {
    sFIELD_FULL_FORMAT,
    2, /* format */
    sFIELD_FULL_SATCOUNT,
    4, /* SatCount */
    sFIELD_FULL_SATFIX,
    1, /* SatFix */
    sFIELD_FULL_EXT,
    1, /* Ext */
    sFIELD_FULL_SPEED,
    7, /* Speed */
    sFIELD_FULL_SIGNX,
    1, /* signX */
    sFIELD_FULL_SIGNY,
    1, /* signY */
    sFIELD_FULL_SIGNZ,
    1, /* signZ */
    sFIELD_FULL_TIMEABS,
    30,
    sFIELD_FULL_POSXABS,
    24,
    sFIELD_FULL_POSYABS,
    24,
    sFIELD_FULL_POSZABS,
    24
  };

  /**
   * Widths total 72 bits, or 9 bytes, with a 12-bit time difference and three 15-bit position
   * differences.
   */
  public static final int sORDER_MOTORWAY[] =
  {
    sFIELD_MWAY_FORMAT,
    2, /* format */
    sFIELD_MWAY_SATCOUNT,
    4, /* SatCount */
    sFIELD_MWAY_SATFIX,
    1, /* SatFix */
    sFIELD_MWAY_EXT,
    1, /* Ext */
    sFIELD_MWAY_SPEED,
    7, /* Speed */
    sFIELD_MWAY_TIMEDIF,
    12,
    sFIELD_MWAY_POSXDIF,
    15,
    sFIELD_MWAY_POSYDIF,
    15,
    sFIELD_MWAY_POSZDIF,
    15
  };

  /**
   * Widths total 48 bits, or 6 bytes; the satellite count and speed fields are narrower here than
   * in the motorway layout.
   */
  public static final int sORDER_CITY[] =
  {
    sFIELD_CITY_FORMAT,
    2, /* format */
    sFIELD_CITY_SATCOUNT,
    3, /* SatCount */
    sFIELD_CITY_SATFIX,
    1, /* SatFix */
    sFIELD_CITY_EXT,
    1, /* Ext */
    sFIELD_CITY_SPEED,
    5, /* Speed */
    sFIELD_CITY_TIMEDIF,
    9,
    sFIELD_CITY_POSXDIF,
    9,
    sFIELD_CITY_POSYDIF,
    9,
    sFIELD_CITY_POSZDIF,
    9
  };

  /**
   * Widths total 32 bits, or 4 bytes; the satellite fix field has width 0, so it takes no bits in
   * this layout.
   */
  public static final int sORDER_STANDING[] =
  {
    sFIELD_STAND_FORMAT,
    2, /* format */
    sFIELD_STAND_SATCOUNT,
    2, /* SatCount */
    sFIELD_STAND_SATFIX,
    0, /* SatFix */
    sFIELD_STAND_EXT,
    1, /* Ext */
    sFIELD_STAND_SPEED,
    3, /* Speed */
    sFIELD_STAND_TIMEDIF,
    12,
    sFIELD_STAND_POSXDIF,
    4,
    sFIELD_STAND_POSYDIF,
    4,
    sFIELD_STAND_POSZDIF,
    4
  };

  /**
   * Together with the abstract modifier, this keeps the class from being instantiated from
   * outside; it only holds constants.
   */
  private HistoryConstants( ) {
  };

}
