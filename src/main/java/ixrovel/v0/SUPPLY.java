/*
 * Reads one supply row: its trade and supply types, VAT rate type and rate, taxable amount and VAT
 * amount. aggregation adds the VAT amount to one of the four sums of the parent MS, chosen by
 * trade_type and supply_type; the MS then uses these sums for R17. The rate and taxable amount are
 * read and checked but do not enter any sum. The parent must be an MS.
 */
package ixrovel.v0;

/**
 * Holds one SUPPLY tag, the supplies of one kind inside an MS, in D398's form. aggregation adds
 * vat_amount onto the MS sum for its trade_type and supply_type.
 */
public class SUPPLY extends DataObjectRoot
{
  public static final int TAG_COUNT = 1;

  String                _trade_type;
  boolean               _trade_type_ok;
  String                _vat_id_no_msest;
  boolean               _vat_id_no_msest_ok;
  String                _supply_type;
  boolean               _supply_type_ok;
  String                _vat_rate_type;
  boolean               _vat_rate_type_ok;
  String                _vat_rate;
  double                _vat_rate_f;
  boolean               _vat_rate_ok;
  String                _taxable_amount;
  double                _taxable_amount_f;
  boolean               _taxable_amount_ok;
  String                _vat_amount;
  double                _vat_amount_f;
  boolean               _vat_amount_ok;

  public SUPPLY(ValidatorImpl validator, DataObjectRoot parent)
  {
    super(validator, parent, TAG_COUNT);
  }

  public void checkTag(int idTag)
  {
    startValidation(idTag);

    //trade_type="MSID"
    _trade_type = _validator.nextAttributeInList(_params._trade_type, "trade_type", 5, 4, 1);

    // maxLength 5 fits the longest listed value, MSEST. A longer text fails on length, and then
    // the list test is skipped.
    _trade_type_ok = _validator._attributeOK;

    // Optional free text of up to 12 characters, with no list or format test.
    _vat_id_no_msest = _validator.nextAttribute("vat_id_no_msest", 12, 4, 0);

    _vat_id_no_msest_ok = _validator._attributeOK;

    //supply_type="GOODS"
    _supply_type = _validator.nextAttributeInList(_params._supply_type, "supply_type", 8, 4, 1);

    // SERVICES and STANDARD have 8 characters each, which is the maxLength given to these two list
    // reads.
    _supply_type_ok = _validator._attributeOK;

    //vat_rate_type="STANDARD"
    _vat_rate_type = _validator.nextAttributeInList(_params._vat_rate_type, "vat_rate_type", 8, 4, 1);

    _vat_rate_type_ok = _validator._attributeOK;

    //vat_rate="19.00"
    _vat_rate = _validator.nextAttributeDblPattern(0.00, 100.00, 3, 2, "vat_rate", 1);

    // At most 3 integer and 2 decimal digits, bounded 0 to 100, so "19.00" passes and "100.01"
    // fails.
    _vat_rate_f = _validator._realValue;
    _vat_rate_ok = _validator._attributeOK;

    _taxable_amount = _validator.nextAttributeDblPattern(0.00, null, 12, 2, "taxable_amount", 1);

    _taxable_amount_f = _validator._realValue;
    _taxable_amount_ok = _validator._attributeOK;

    _vat_amount = _validator.nextAttributeDblPattern(0.00, null, 12, 2, "vat_amount", 1);

    _vat_amount_f = _validator._realValue;
    _vat_amount_ok = _validator._attributeOK;

    endValidation(idTag);
  }

  public void aggregation(int idTag)
  {
    MS ms = (MS) _parent;

    // MS checks these sums against its vat totals (R17).
    if (_trade_type_ok && _supply_type_ok && _vat_amount_ok)
    {
      // Both types passed their list test, so anything not SERVICES is GOODS and anything not MSID
      // is MSEST. The two else branches therefore cover MSEST and GOODS.
      boolean services = "SERVICES".equals(_supply_type);
      if ("MSID".equals(_trade_type))
      {
        if (services)
          ms.sum_services_msid = ms.sum_services_msid + _vat_amount_f;
        else
          ms.sum_goods_msid = ms.sum_goods_msid + _vat_amount_f;
      }
      else
      {
        if (services)
          ms.sum_services_msest = ms.sum_services_msest + _vat_amount_f;
        else
          ms.sum_goods_msest = ms.sum_goods_msest + _vat_amount_f;
      }
    }
  }

  public void initialization()
  {
    // Returns every field to its unread state: null text, zero value, not ok.
    _trade_type = null;
    _trade_type_ok = false;
    _vat_id_no_msest = null;
    _vat_id_no_msest_ok = false;
    _supply_type = null;
    _supply_type_ok = false;
    _vat_rate_type = null;
    _vat_rate_type_ok = false;
    _vat_rate = null;
    _vat_rate_f = 0;
    _vat_rate_ok = false;
    _taxable_amount = null;
    _taxable_amount_f = 0;
    _taxable_amount_ok = false;
    _vat_amount = null;
    _vat_amount_f = 0;
    _vat_amount_ok = false;
  }
}
