package ixrovel;

/**
 * Parameters of one validation: the pair index and the value lists of the list attributes.
 */
public class Parameters
{
  public int _indexOfPair;

  public String[] _currency = { "RON" };

  // The 27 member states by their VAT prefixes (Greece is EL) and Northern Ireland (XI).
  public String[] _state = { "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "EL", "ES", "FI", "FR", "HR", "HU",
                             "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK", "XI" };

  /**
   * SUPPLY.aggregation sends every trade_type other than MSID to the MSEST sums, so a new value
   * here also needs a branch there.
   */
  public String[] _trade_type = { "MSID", "MSEST" };

  public String[] _supply_type = { "GOODS", "SERVICES" };

  public String[] _vat_rate_type = { "STANDARD", "REDUCED" };
}
