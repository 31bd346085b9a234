// Stand-in for the banner library's BannerHolderCreator (com.fungo.banner).
package com.fungo.banner.holder;

public interface BannerHolderCreator<T, BH extends BaseBannerHolder<T>> {
    BH onCreateBannerHolder();
}
