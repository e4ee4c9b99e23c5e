package com.zenberen.wageplus.others;

import com.bumptech.glide.p.a_2;

public class MyGlideModule extends a_2 {
}
