/*
 * Carries the ad switch, the account list and the config passed to AdProvider.initialize.
 */
package cn.lormetro.qingli.router

class AdData {
    var enabled: Boolean? = null
    var adList: List<AdAccount>? = null
    var adConfig: AdConfig? = null
}
