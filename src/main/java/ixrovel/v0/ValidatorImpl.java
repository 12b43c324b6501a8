/*
 * Validates a d398 XML declaration tag by tag, driven by start and end tag callbacks from
 * DECValidatorRoot. One reusable object per tag kind (D398, MS, SUPPLY, CORRECTION) is built in
 * initializareDocument, then initialized and checked at each start tag and aggregated at each end
 * tag. Without a database object, each ended tag is copied into a Clone object that holds its own
 * id and its parent's id. With a database object and _writeDB set, records are written through
 * DbAccessImpl instead. finalizareDocument then copies the root's values and the lists of Clone
 * objects into the Info result.
 */
package ixrovel.v0;

import dec.DECConst;
import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECTagCtx;
import dec.DECTagStruct;
import dec.DECValidatorRoot;
import dec.Info;

import java.util.ArrayList;
import java.util.List;

public class ValidatorImpl
    extends DECValidatorRoot
{
  static final String DEC_NAMESPACE = "mfp:anaf:dgti:d398:declaratie:v1";

  /**
   * Tag ids index the tables below, and each array lists its entries in id order, 0 to 3.
   */
  static final int ID_D398 = 0;
  static final int ID_MS = 1;
  static final int ID_SUPPLY = 2;
  static final int ID_CORRECTION = 3;

  private static DECTag[] _taguri =
    { new DECTag("d398", ID_D398, 1, 1, true),
      new DECTag("MS", ID_MS, 0, -28, true),
      new DECTag("SUPPLY", ID_SUPPLY, 0, -1000, false),
      new DECTag("CORRECTION", ID_CORRECTION, 0, -2000, false)};

  /**
   * Each context string lists the ids along the nesting path, ending in the tag itself. For
   * example, "012" is SUPPLY inside MS inside D398, matching the parents given in
   * initializareDocument.
   */
  private static  DECTagCtx[] _tagCtx = { new DECTagCtx("0", ID_D398),
                                          new DECTagCtx("01", ID_MS),
                                          new DECTagCtx("012", ID_SUPPLY),
                                          new DECTagCtx("03", ID_CORRECTION)};

  private static DECTagStruct[] _nodeStruct =
    {
      new DECTagStruct(1, 1, -1, -1, ID_MS, ID_D398),
      new DECTagStruct(0, 28, ID_D398, ID_CORRECTION, ID_SUPPLY, ID_MS),
      new DECTagStruct(0, 1000, ID_MS, -1, -1, ID_SUPPLY),
      new DECTagStruct(0, 2000, ID_D398, -1, -1, ID_CORRECTION)
  };

  private static String[] _groupNames = { };

  /**
   * Stays null until getDbAccess runs. While it is null, ended tags are collected as clones and
   * finalizareDocument fills Info; once it is set, both are skipped.
   */
  private DbAccessImpl _dbObj = null;
  D398 _D398 = null;
  /**
   * Each _id counter is the id given to the next clone of that tag. Children read their parent's
   * counter before the parent's end tag increments it.
   */
  long _idD398 = 0;
  List<Object> _colD398 = new ArrayList<Object>();
  MS _MS = null;
  long _idMS = 0;
  List<Object> _colMS = new ArrayList<Object>();
  SUPPLY _SUPPLY = null;
  long _idSUPPLY = 0;
  List<Object> _colSUPPLY = new ArrayList<Object>();
  CORRECTION _CORRECTION = null;
  long _idCORRECTION = 0;
  List<Object> _colCORRECTION = new ArrayList<Object>();

  /**
   * The MS and CORRECTION counts and presence flags reset at each D398 start; the SUPPLY ones
   * reset at each MS start.
   */
  int _cntMS;
  int _cntSUPPLY;
  int _cntCORRECTION;


  boolean _existsMS;
  boolean _existsSUPPLY;
  boolean _existsCORRECTION;

  public ValidatorImpl()
  {
    super();
    // Registers the tag tables and namespace with the base class before any tag is processed.
    init(_taguri, _tagCtx, _nodeStruct, _groupNames, DEC_NAMESPACE);
  }

  public void initializareDocument()
  {
     // The first call builds the object tree with its parent links; later calls reuse the same
     // objects and only call setParams on them.
     if (_D398 == null)
     {
        _D398 = new D398(this, null);
        _MS = new MS(this, _D398);
        _SUPPLY = new SUPPLY(this, _MS);
        _CORRECTION = new CORRECTION(this, _D398);
     }
     else
     {
        _D398.setParams();
        _MS.setParams();
        _SUPPLY.setParams();
        _CORRECTION.setParams();
     }

    DECConst.setListaLimbi(new int[]{1, 0});
  }

  public void finalizareDocument(Info info)
  {
    // In database mode, nothing is filled in.
    if (_dbObj != null)
      return;
    info._decName = "d398";
    info._tipPerioada = "L";
    // _luna and _perioada both come from the return period.
    info._an = adjustString(_D398._year);
    info._luna = adjustString(_D398._vat_return_period);
    info._perioada = adjustString(_D398._vat_return_period);

    // When _extractValuesFlag is nonzero, only the name, period type, year and period are
    // reported.
    if (_extractValuesFlag != 0)
      return;

    info._rec = adjustString(_D398._d_rec);
    // substring(2) drops the first two characters of the VAT id, so the value must hold at least
    // two.
    info._cif = adjustString(_D398._vat_id_no.substring(2));
    info._sumaControl = adjustString(_D398._totalPlata_A);
    // These are the lists filled at end tags, passed as they are, not copied here.
    info.setValue("D398", _colD398);
    info.setValue("MS", _colMS);
    info.setValue("SUPPLY", _colSUPPLY);
    info.setValue("CORRECTION", _colCORRECTION);
    info.setValue("moes_voes_imp", adjustString(_D398._moes_voes_imp));
    info.setValue("period_start_date", adjustString(_D398._period_start_date));
    info.setValue("period_end_date", adjustString(_D398._period_end_date));
    info.setValue("nil_vat_return", adjustString(_D398._nil_vat_return));
    info.setValue("currency", adjustString(_D398._currency));
    info.setValue("intermediary_id", adjustString(_D398._intermediary_id));
    info.setValue("name", adjustString(_D398._name));
    info.setValue("grand_total_vat_due", adjustString(_D398._grand_total_vat_due));
    info.setValue("vat_return_reference", adjustString(_D398._vat_return_reference));
  }

  protected DECDbAccessRoot getDbAccess()
  {
      // Each call replaces _dbObj with a new instance, and from then on clones are no longer
      // collected.
      _dbObj = new DbAccessImpl();
      return _dbObj;
  }

  public int validareStartTag(int tagId)
  {
    // Refreshes the XML context before any check.
    getXmlContext();
    switch (tagId)
    {
      case ID_D398:
        // With _writeDB set, _dbObj must already exist, so getDbAccess must have run.
        if (_writeDB)
          _dbObj.connectDB2(_info._decId, _option);
        // Ids and snapshot lists restart at each root tag only when collecting with no extraction
        // flag; otherwise they carry over.
        if (_dbObj == null && _extractValuesFlag == 0)
        {
          _idD398 = 0;
          _colD398.clear();
          _idMS = 0;
          _colMS.clear();
          _idSUPPLY = 0;
          _colSUPPLY.clear();
          _idCORRECTION = 0;
          _colCORRECTION.clear();
        }
        _existsCORRECTION = _existsMS  = false;
        _cntCORRECTION = _cntMS = 0;

        _D398.initialization();
        _D398.checkTag(0);

        // A flag of 1 becomes 2 once the root tag is checked.
        if (_extractValuesFlag == 1)
       	  _extractValuesFlag = 2;

        // Rows are written only after the object has been initialized and checked for this tag.
        if(_writeDB)
            _dbObj.insertD398(_D398);

        if(_writeDB)
            _dbObj.insertD398Con2(_D398);
        break;

      case ID_MS:
        _existsMS = true;
        // SUPPLY state belongs to one MS, so it is reset at every MS start.
        _existsSUPPLY = false;
        _cntSUPPLY = 0;
        _MS.initialization();
        _MS.checkTag(0);
        
        // MS rows are written at the start tag, while SUPPLY and CORRECTION rows are written at
        // their end tags.
        if(_writeDB)
            _dbObj.insertMS(_MS);

        if(_writeDB)
            _dbObj.insertMSCon2(_MS);

        break;
        
      case ID_SUPPLY:
        _existsSUPPLY = true;
        _SUPPLY.initialization();
        _SUPPLY.checkTag(0);
        break;
        
      case ID_CORRECTION:
        _existsCORRECTION = true;
        _CORRECTION.initialization();
        _CORRECTION.checkTag(0);
        break;

      default:
        break;
    }
    return 0;
  }

  public int validareEndTag(int tagId)
  {
    getXmlContext();
    switch (tagId)
    {
      case ID_D398:
        // Aggregation runs before the snapshot, so the clone holds the aggregated values.
        _D398.aggregation(0);
        if (_dbObj == null)
          _colD398.add(new CloneD398(_D398, _idD398, 0));
        _idD398++;
        if(_writeDB)
        {
          // obtinIban runs first; its results, read from _dbObj, then feed validariFinale.
          _dbObj.obtinIban(_D398._moes_voes_imp);
          _dbObj.validariFinale(_dbObj._iban, _dbObj._bic, _dbObj._account_holder, _dbObj._bank_name);
        }
        break;

      case ID_MS:
        _MS.aggregation(0);
        if (_dbObj == null)
          _colMS.add(new CloneMS(_MS, _idMS, _idD398));
        _idMS++;
        _cntMS++;
        break;
        
      case ID_SUPPLY:
        _SUPPLY.aggregation(0);
        if (_dbObj == null)
          _colSUPPLY.add(new CloneSUPPLY(_SUPPLY, _idSUPPLY, _idMS));
        _idSUPPLY++;

        if(_writeDB)
            _dbObj.insertSUPPLY(_SUPPLY);

        if(_writeDB)
            _dbObj.insertSUPPLYCon2(_SUPPLY);

        _cntSUPPLY++;
        break;
   
      case ID_CORRECTION:
        _CORRECTION.aggregation(0);
        if (_dbObj == null)
          _colCORRECTION.add(new CloneCORRECTION(_CORRECTION, _idCORRECTION, _idD398));
        _idCORRECTION++;

        if(_writeDB)
            _dbObj.insertCORRECTION(_CORRECTION);

        if(_writeDB)
            _dbObj.insertCORRECTIONCon2(_CORRECTION);

        _cntCORRECTION++;
        break;

      default:
        break;

    }

    return 0;

  }

   protected void endDeclaratie(int index) {
  // Delegates to the database object, so getDbAccess must have run.
  _dbObj.endDeclaratie(index);
  }

  /**
   * Snapshot of one D398 occurrence. The live D398 object is reused for every tag, so its field
   * values are copied into a new instance before the next occurrence changes them.
   */
  public static class CloneD398
  {
    /**
     * __id and __idParinte link snapshots across the four lists.
     */
    long __id = 0;
    long __idParinte = 0;
     String _year;
 String _vat_return_period;
 String _d_rec;
 String _totalPlata_A;
 String _moes_voes_imp;
 String _period_start_date;
 String _period_end_date;
 String _nil_vat_return;
 String _currency;
 String _vat_id_no;
 String _intermediary_id;
 String _name;
 String _grand_total_vat_due;
 String _vat_return_reference;


    public CloneD398(D398 obj, long id, long idParinte)
    {
      this.__id = id;
      this.__idParinte = idParinte;
       this._year = obj._year;
      this._vat_return_period = obj._vat_return_period;
      this._d_rec = obj._d_rec;
      this._totalPlata_A = obj._totalPlata_A;
      this._moes_voes_imp = obj._moes_voes_imp;
      this._period_start_date = obj._period_start_date;
      this._period_end_date = obj._period_end_date;
      this._nil_vat_return = obj._nil_vat_return;
      this._currency = obj._currency;
      this._vat_id_no = obj._vat_id_no;
      this._intermediary_id = obj._intermediary_id;
      this._name = obj._name;
      this._grand_total_vat_due = obj._grand_total_vat_due;
      this._vat_return_reference = obj._vat_return_reference;
    }
  }

  /**
   * Snapshot of one MS; __idParinte is the id of the enclosing D398.
   */
  public static class CloneMS
  {
    long __id = 0;
    long __idParinte = 0;
     String _mscon_state;
 String _grand_total;
 String _vat_total_services_msid;
 String _vat_total_goods_msid;
 String _vat_total_services_msest;
 String _vat_total_goods_msest;
 String _due_balance;


    public CloneMS(MS obj, long id, long idParinte)
    {
      this.__id = id;
      this.__idParinte = idParinte;
       this._mscon_state = obj._mscon_state;
      this._grand_total = obj._grand_total;
      this._vat_total_services_msid = obj._vat_total_services_msid;
      this._vat_total_goods_msid = obj._vat_total_goods_msid;
      this._vat_total_services_msest = obj._vat_total_services_msest;
      this._vat_total_goods_msest = obj._vat_total_goods_msest;
      this._due_balance = obj._due_balance;
    }
  }

  /**
   * Snapshot of one SUPPLY; __idParinte is the id of the enclosing MS.
   */
  public static class CloneSUPPLY
  {
    long __id = 0;
    long __idParinte = 0;
     String _trade_type;
 String _vat_id_no_msest;
 String _supply_type;
 String _vat_rate_type;
 String _vat_rate;
 String _taxable_amount;
 String _vat_amount;


    public CloneSUPPLY(SUPPLY obj, long id, long idParinte)
    {
      this.__id = id;
      this.__idParinte = idParinte;
       this._trade_type = obj._trade_type;
      this._vat_id_no_msest = obj._vat_id_no_msest;
      this._supply_type = obj._supply_type;
      this._vat_rate_type = obj._vat_rate_type;
      this._vat_rate = obj._vat_rate;
      this._taxable_amount = obj._taxable_amount;
      this._vat_amount = obj._vat_amount;
    }
  }

  /**
   * Snapshot of one CORRECTION; __idParinte is the id of the enclosing D398.
   */
  public static class CloneCORRECTION
  {
    long __id = 0;
    long __idParinte = 0;
     String _mscon_state_correction;
 String _vat_return_correction_period;
 String _year;
 String _vat_amount_correction;


    public CloneCORRECTION(CORRECTION obj, long id, long idParinte)
    {
      this.__id = id;
      this.__idParinte = idParinte;
       this._mscon_state_correction = obj._mscon_state_correction;
      this._vat_return_correction_period = obj._vat_return_correction_period;
      this._year = obj._year;
      this._vat_amount_correction = obj._vat_amount_correction;
    }
  }

}
