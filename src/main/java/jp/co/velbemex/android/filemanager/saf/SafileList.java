/*
 * Keeps an ordered list of Safile entries that never holds null, with bounds-checked access and
 * persistence through Serializer. add rejects null, get and remove return null for an out-of-range
 * index, and copy rebuilds the list from new Safile objects filled by set. load and save open a
 * Serializer on the given name and both go through serialize. serialize nests the entries under
 * the section "SafileList0", with a "num" count followed by one Safile record per index.
 */
package jp.co.velbemex.android.filemanager.saf;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

//----------------------------------------------------------------------------
//  SafileListクラス
//============================================================================
public class SafileList {
    /**
     * Only add() inserts elements, and it refuses null, so every element is non-null.
     */
    private List<Safile> mSafileList = new ArrayList<Safile>();

    //--------------------------------------------------------
    //  コンストラクタ
    //--------------------------------------------------------
    public SafileList(){
    }

    //--------------------------------------------------------
    //  クリア
    //--------------------------------------------------------
    public void clear() {
        mSafileList.clear();
    }

    //--------------------------------------------------------
    //  コピー
    //--------------------------------------------------------
    public boolean copy( SafileList src ) {
        boolean ret = false;
        // Cleared first, so a null source leaves this list empty and returns false.
        clear();
        if( src != null ) {
            // リストコピー
            for( int i=0; i<src.size(); i++ ) {
                Safile srcFile = src.get(i);
                if( srcFile != null ) {
                    // Each element becomes a new Safile filled by set() instead of sharing the
                    // source's object.
                    Safile copyFile = new Safile();
                    copyFile.set( srcFile );
                    add( copyFile );
                }
            }
            ret = true;
        }
        return ret;
    }

    //--------------------------------------------------------
    //  add
    //--------------------------------------------------------
    public boolean add( Safile aChild ) {
        boolean ret = false;
        if( aChild != null ) {
            // Returns the ArrayList result, so an accepted entry gives true and null gives false.
            ret = mSafileList.add(aChild);
        }
        return ret;
    }

    //--------------------------------------------------------
    //  要素数
    //--------------------------------------------------------
    public int size() {
        return mSafileList.size();
    }

    //--------------------------------------------------------
    //  get
    //--------------------------------------------------------
    public Safile get( int index ) {
        Safile file = null;
        // An index outside 0..size()-1 returns null instead of throwing, for example get(-1) or
        // get(size()).
        if( 0 <= index && index < size() ){
            file = mSafileList.get(index);
        }
        return file;
    }

    //--------------------------------------------------------
    //  remove
    //--------------------------------------------------------
    public Safile remove( int index ) {
        Safile file = null;
        if( 0 <= index && index < size() ){
            // Out-of-range indexes return null and leave the list unchanged.
            file = mSafileList.remove(index);
        }
        return file;
    }

    //--------------------------------------------------------
    //  search
    //    リスト内に存在するかどうかを調べるだけ.
    //    ソートは考慮しない.
    //--------------------------------------------------------
    public int search( Safile safile ) {
        int ret = -1;
        if( safile != null ) {
            for( int i=0; i<size(); i++ ) {
                Safile file = get(i);
                // Linear scan with equals() that returns the first matching index, or -1 when
                // nothing matches or the argument is null.
                if( file != null && file.equals(safile) ) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }


    //--------------------------------------------------------
    //  セーブとロード
    //--------------------------------------------------------
    public boolean load( Context c, String name ){  return serialize( c, true,  name );  }
    public boolean save( Context c, String name ){  return serialize( c, false, name );  }
    public boolean serialize( Context c, boolean isRead, String name ) {
        boolean ret = false;
        // Index 0 makes the section name "SafileList0" for both load and save.
        int nIndex = 0;
        Serializer sr = new Serializer( c );
        // If the serializer cannot be opened, false is returned and the list is untouched.
        if( sr.open( isRead, name ) ) {
            ret = serialize( c, sr, nIndex );
            sr.close();
        }
        return ret;
    }

    public boolean serialize( Context c, Serializer sr, int index ) {
        boolean ret = false;
        if( sr != null ) {
            // in() and out() bracket the nested section, so each Safile record is read and written
            // inside it under its own index.
            sr.in( "SafileList" + index );
            if( sr.isRead() ) {
                clear();
                // Reading replaces the contents, and a missing count reads as 0 and gives an empty
                // list.
                int num = sr.getInt( "num", 0 );
                for( int i=0; i<num; i++ ) {
                    Safile file = new Safile();
                    file.serialize( c, sr, i );
                    add( file );
                }
            } else {
                int num = size();
                sr.putInt( "num", num );
                for( int i=0; i<num; i++ ) {
                    Safile file = get(i);
                    if( file != null ) {
                        // Each element writes itself with its index i, matching the indexes used
                        // when reading back.
                        file.serialize( c, sr, i );
                    }
                }
            }
            sr.out();
            // Returns true whenever a serializer was given; failures inside the records are not
            // reported here.
            ret = true;
        }
        return ret;
    }

}
