// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderIsobuPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderIsobuPlayer extends RenderBijuuBase { }
