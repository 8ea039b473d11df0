/*
 * Wheel adapter over a list of Info entries. It never holds a null list and answers out-of-range
 * lookups with null, so the pickers can read an empty wheel without extra checks. Replacing the
 * list notifies every registered observer so the wheel redraws.
 */
package www.haimeng.com.greedyghost.choosearea;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import www.haimeng.com.greedyghost.choosearea.wheelview.AbstractWheelTextAdapter;

/**
 * 滚轮适配器：显示 List<Info> 中每项的名字
 */
public class InfoWheelAdapter extends AbstractWheelTextAdapter {

    private List<Info> infos = new ArrayList<>();

    public InfoWheelAdapter(Context context, List<Info> infos) {
        super(context);
        setInfos(infos);
    }

    /**
     * 换一组数据，并通知滚轮刷新
     */
    public void setInfos(List<Info> infos) {
        // The caller's list is kept by reference, not copied; null becomes a new empty list.
        this.infos = infos != null ? infos : new ArrayList<Info>();
        notifyDataChangedEvent();
    }

    public Info getInfo(int index) {
        if (index >= 0 && index < infos.size()) {
            return infos.get(index);
        }
        return null;
    }

    @Override
    public CharSequence getItemText(int index) {
        Info info = getInfo(index);
        return info != null ? info.getCity_name() : null;
    }

    @Override
    public int getItemsCount() {
        return infos.size();
    }
}
