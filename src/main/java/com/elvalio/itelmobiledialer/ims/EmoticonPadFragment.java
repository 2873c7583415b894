package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;

public final class EmoticonPadFragment extends Fragment { // GAP: chat
}
