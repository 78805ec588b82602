/*
 * Holds the PAG animations and text delay for one resType, filled by loadAnimations from a theme
 * directory. ThemeDataLoader loads the theme data for a code into that directory. Its callback
 * then loads each of four named files that exist and leaves the others null for the has* checks.
 */
package browse;

import com.dralaro.utils.FileUtil;

import app.theme.ThemeCallback;
import app.theme.ThemeDataLoader;
import app.theme.ThemeUtil;

import org.json.JSONObject;
import org.libpag.PAGFile;

public class TicketRewardHolder {
    public int delayMs;
    public PAGFile ticketResidentPag;
    public PAGFile rewardResidentPag;
    public PAGFile ticketVoteSuccessPag;
    public PAGFile rewardSuccessPag;
    public int resType;
    public ThemeDataLoader rewardLoader;

    public TicketRewardHolder(int type) {
        resType = type;
        rewardLoader = new ThemeDataLoader();
    }

    public boolean hasRewardResident() {
        return rewardResidentPag != null;
    }

    public boolean hasTicketResident() {
        return ticketResidentPag != null;
    }

    public void loadAnimations(String code, final ThemeCallback callback) {
        final String dir = ThemeUtil.rewardDir(resType);
        rewardLoader.load(code, dir, new ThemeDataLoader.LoadCallback() {
            @Override
            public void onLoaded(boolean ok, JSONObject json) {
                if (json != null) {
                    // A missing rewardPagTextDelayed key gives -1. With no JSON, delayMs keeps its
                    // current value, which is 0 on a fresh holder.
                    delayMs = json.optInt("rewardPagTextDelayed", -1);
                }

                // File names are appended to dir with no separator added.
                String path = dir + "TicketResident";
                if (FileUtil.isExists(path)) {
                    ticketResidentPag = PAGFile.Load(path);
                }
                path = dir + "TicketVoteSuccess";
                if (FileUtil.isExists(path)) {
                    ticketVoteSuccessPag = PAGFile.Load(path);
                }

                path = dir + "RewardResident";
                if (FileUtil.isExists(path)) {
                    rewardResidentPag = PAGFile.Load(path);
                }

                path = dir + "RewardSuccess";
                if (FileUtil.isExists(path)) {
                    rewardSuccessPag = PAGFile.Load(path);
                }

                // Called after the loads whether or not the theme load reported ok.
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        });
    }
}
